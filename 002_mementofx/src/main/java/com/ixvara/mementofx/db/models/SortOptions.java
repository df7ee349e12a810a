package com.ixvara.mementofx.db.models;

public class SortOptions {
    private boolean sortManually;

    public boolean isSortManually() {
        return sortManually;
    }
}
