package com.ixvara.mementofx.db;

import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.mementofx.controllers.library.EntriesViewType;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.PrefillEntry;

import java.util.Map;
import java.util.Set;

/**
 * The local store.
 */
public class Database {
    public static Database DB;

    public Map<String, LocalLibrary> libraries() {
        throw new UnsupportedOperationException();
    }

    public Map<String, FieldTemplateModel3> fields(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    /**
     * The stored entries; each value is read with Entry.create.
     */
    public Map<String, ?> entries(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public void putModelCloudCommit(String libraryUuid, MementoPushCommand3.PushAttr.LibraryModelContainer modelContainer) {
        throw new UnsupportedOperationException();
    }

    public UserProfileModel3 getUserProfile(String login) {
        throw new UnsupportedOperationException();
    }

    public Map<String, Long> librariesAccessTime() {
        throw new UnsupportedOperationException();
    }

    public Map<String, Integer> libraryOptionsInt(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public Map<String, PrefillEntry> prefilled(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public Map<String, LibraryFilter> filters(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public Set<String> favorites(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public EntriesViewType getEntriesViewType(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public void setEntriesViewType(String libraryUuid, EntriesViewType type) {
        throw new UnsupportedOperationException();
    }

    public void commit() {
        throw new UnsupportedOperationException();
    }

    public void lateCommit() {
        throw new UnsupportedOperationException();
    }
}
