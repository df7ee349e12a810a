package com.ixvara.mementofx.triggers;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.triggers.objects.JSEntry;

import java.util.List;

/**
 * The scope of a script run by the user: a library action, bulk action or button.
 */
public class ActionScriptScope extends TriggerScriptScope {
    private final LocalLibrary library;
    private Entry entry;
    private List<Entry> selectedEntries;

    public ActionScriptScope(LocalLibrary library) {
        this.library = library;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public void setSelectedEntries(List<Entry> selectedEntries) {
        this.selectedEntries = selectedEntries;
    }

    /**
     * The script's object for the current entry.
     */
    protected JSEntry createJSEntry() {
        throw new UnsupportedOperationException();
    }
}
