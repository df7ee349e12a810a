package com.ixvara.mementofx.db.models;

/**
 * How a library's entries are ordered: by a field, or by modification time when there is none
 * (newest first unless ascending), or by hand.
 */
public class SortOptions {
    private String field;
    private boolean ascending;
    private boolean sortManually;

    public SortOptions() {
    }

    public SortOptions(String field, boolean ascending, boolean sortManually) {
        this.field = field;
        this.ascending = ascending;
        this.sortManually = sortManually;
    }

    /**
     * The uuid of the field to sort by; null for the modification time.
     */
    public String getField() {
        return field;
    }

    public boolean isAscending() {
        return ascending;
    }

    public boolean isSortManually() {
        return sortManually;
    }
}
