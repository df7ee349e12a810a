package com.ixvara.mementofx.utils;

import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.client.PushEntriesService;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.history.EntryRevision;

import java.util.List;
import java.util.Set;

public class EntryOperationUtils {

    /**
     * Makes the revision the entry's current values and pushes them.
     */
    public static void revert(EntryRevision revision) {
        Entry entry = revision.getEntry();
        entry.persist();
        new PushEntriesService(Database.DB.libraries().get(entry.getLibUUID())).start();
        MementoApp.app.getEventBus().post(new ChangeEntryEvent(entry, false)).now();
    }

    /**
     * favorites is the library's Database.favorites, possibly wrapped in an observable set.
     */
    public static void addToFavorites(List<Entry> entries, LocalLibrary library, Set<String> favorites) {
        entries.forEach(e -> favorites.add(e.getUUID()));
        Database.DB.commit();
    }

    public static void removeFromFavorites(List<Entry> entries, LocalLibrary library, Set<String> favorites) {
        entries.forEach(e -> favorites.remove(e.getUUID()));
        Database.DB.commit();
    }

    /**
     * Moves the entries to the trash, or deletes them for good when permanently; returns those deleted.
     */
    public static List<Entry> delete(List<Entry> entries, LocalLibrary library, boolean permanently) {
        for(Entry e : entries) {
            if(permanently) {
                Database.DB.entries(library.getUuid()).remove(e.getUUID());
                Database.DB.favorites(library.getUuid()).remove(e.getUUID());
            }
            else {
                e.changeStatus(Entry.STATUS_DELETED);
            }
        }
        Database.DB.commit();
        return entries;
    }
}
