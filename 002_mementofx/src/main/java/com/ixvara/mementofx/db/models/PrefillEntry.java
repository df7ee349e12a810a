package com.ixvara.mementofx.db.models;

import org.apache.commons.lang3.StringUtils;

/**
 * A named set of values to start new entries with.
 */
public class PrefillEntry implements Comparable<PrefillEntry> {
    private String name;

    public String getName() {
        return name;
    }

    public void fill(Entry entry) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(PrefillEntry o) {
        return StringUtils.compareIgnoreCase(name, o.name);
    }
}
