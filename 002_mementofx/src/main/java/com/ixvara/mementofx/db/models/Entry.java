package com.ixvara.mementofx.db.models;

import java.util.Collection;
import java.util.List;

/**
 * An entry of a library.
 */
public class Entry {
    private String uuid;
    private String libUUID;

    /**
     * Reads a stored entry, a value of Database.entries.
     */
    public static Entry create(Object stored, List<FieldTemplate> templates, String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public static Entry createEmpty(Collection<FieldTemplate> templates, String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public String getUUID() {
        return uuid;
    }

    public String getLibUUID() {
        return libUUID;
    }

    /**
     * The values in field order.
     */
    public List<EntryField> getFields() {
        throw new UnsupportedOperationException();
    }

    /**
     * The values in card layout order.
     */
    public List<EntryField> getSortedFields() {
        throw new UnsupportedOperationException();
    }

    public void putField(EntryField field) {
        throw new UnsupportedOperationException();
    }

    public void persist() {
        throw new UnsupportedOperationException();
    }

    /**
     * 0 is the normal status; restoring from the trash sets it.
     */
    public void changeStatus(int status) {
        throw new UnsupportedOperationException();
    }
}
