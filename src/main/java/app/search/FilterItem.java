package app.search;

/** One filter condition of a search request: an operator and the value it compares with. */
public class FilterItem {
    private final String type;
    private final Object value;

    public FilterItem(String type, Boolean value) {
        this.type = type;
        this.value = value;
    }
}
