package app.search;

/** The body of a search request; serialised to JSON as it is. */
public class SearchRequest {
    private FilterGroup filterGroup;
    private SortOption sort;
    private int page;
    private int limit;
    private String query;

    public void setFilterGroup(FilterGroup filterGroup) { this.filterGroup = filterGroup; }
    public void setSort(SortOption sort) { this.sort = sort; }
    public void setPage(int page) { this.page = page; }
    public void setLimit(int limit) { this.limit = limit; }
    public void setQuery(String query) { this.query = query; }
}
