package com.ixvara.mementofx.db.models;

import com.ixvara.mementofx.fields.LookupFieldController;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A saved filter of a library, possibly shown as a tab.
 */
public class LibraryFilter implements Comparable<LibraryFilter> {
    private String uuid;
    private String name;
    private boolean useAsTab;

    public static LibraryFilter create() {
        LibraryFilter filter = new LibraryFilter();
        filter.uuid = UUID.randomUUID().toString();
        return filter;
    }

    /**
     * The filter of a lookup field, read from options.filter; null when there is none.
     */
    public static LibraryFilter lookupFilter(LookupFieldController.LookupFieldJsonOptions options) {
        throw new UnsupportedOperationException();
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isUseAsTab() {
        return useAsTab;
    }

    /**
     * The form that lookupFilter reads back.
     */
    public String toScriptFilterJSON() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(LibraryFilter o) {
        return StringUtils.compareIgnoreCase(name, o.name);
    }
}
