package com.ixvara.mementofx.utils;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.history.EntryRevision;

import java.util.List;
import java.util.Set;

public class EntryOperationUtils {

    /**
     * Makes the revision the entry's current values.
     */
    public static void revert(EntryRevision revision) {
        throw new UnsupportedOperationException();
    }

    public static void addToFavorites(List<Entry> entries, LocalLibrary library, Set<String> favorites) {
        throw new UnsupportedOperationException();
    }

    public static void removeFromFavorites(List<Entry> entries, LocalLibrary library, Set<String> favorites) {
        throw new UnsupportedOperationException();
    }

    /**
     * Moves the entries to the trash, or deletes them for good when permanently; returns those deleted.
     */
    public static List<Entry> delete(List<Entry> entries, LocalLibrary library, boolean permanently) {
        throw new UnsupportedOperationException();
    }
}
