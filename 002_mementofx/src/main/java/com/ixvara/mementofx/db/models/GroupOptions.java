package com.ixvara.mementofx.db.models;

import java.util.ArrayList;
import java.util.List;

public class GroupOptions {
    /**
     * Uuids of the fields entries are grouped by.
     */
    private List<String> fields = new ArrayList<>();

    public List<String> getFields() {
        return fields;
    }
}
