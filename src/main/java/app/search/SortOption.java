/*
 * Which field a search sorts by, and in what order.
 */
package app.search;

public class SortOption {
    private final String field;
    private final String order;

    public SortOption(String field, String order) {
        this.field = field;
        this.order = order;
    }
}
