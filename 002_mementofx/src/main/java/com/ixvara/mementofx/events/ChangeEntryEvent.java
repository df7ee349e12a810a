package com.ixvara.mementofx.events;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;

/**
 * An entry changed. With onlyRefreshList the list redraws it; otherwise the entries are loaded again.
 */
public class ChangeEntryEvent {
    private final Entry entry;
    private final boolean onlyRefreshList;
    private FieldTemplate changeField;

    public ChangeEntryEvent(Entry entry, boolean onlyRefreshList) {
        this.entry = entry;
        this.onlyRefreshList = onlyRefreshList;
    }

    public Entry getEntry() {
        return entry;
    }

    public boolean isOnlyRefreshList() {
        return onlyRefreshList;
    }

    /**
     * The one field that changed, or null when it is not known.
     */
    public FieldTemplate getChangeField() {
        return changeField;
    }
}
