/*
 * A search request's list of filter conditions, empty until setFilters replaces it.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup {
    private List<FilterItem> filters = new ArrayList<>();

    public void setFilters(List<FilterItem> filters) {
        this.filters = filters;
    }
}
