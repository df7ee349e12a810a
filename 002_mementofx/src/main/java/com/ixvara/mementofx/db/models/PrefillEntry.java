/*
 * A named set of field values used to start new entries. fill() copies each stored value into the
 * matching field of an entry, matched by field template uuid. Prefills order by name, ignoring
 * case.
 */
package com.ixvara.mementofx.db.models;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A named set of values to start new entries with.
 */
public class PrefillEntry implements Comparable<PrefillEntry> {
    private String uuid;
    private String name;
    /**
     * Field uuid to value.
     */
    private Map<String, Object> values = new HashMap<>();

    public PrefillEntry(String name) {
        // The uuid is random and is never changed here; only the name and values are meant to
        // differ between prefills.
        this.uuid = UUID.randomUUID().toString();
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Only fields whose template uuid is a key are set, and a key mapped to null sets null. The
     * entry's other fields keep their values.
     */
    public void fill(Entry entry) {
        entry.getFields().stream().filter(f -> values.containsKey(f.getTemplate().getUuid()))
                .forEach(f -> f.setValue(values.get(f.getTemplate().getUuid())));
    }

    @Override
    public int compareTo(PrefillEntry o) {
        return StringUtils.compareIgnoreCase(name, o.name);
    }
}
