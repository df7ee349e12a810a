/*
 * Fetches the entries of one library that changed in the cloud since the stored revision, and
 * merges them into the local entry map and the map of last-synced JSON. Entries that have local
 * edits not yet pushed are skipped. The task runs off the FX thread: it writes both maps, stores
 * the new revision among the library's integer options and commits. It keeps the returned right
 * for succeeded(), which runs on the FX thread after the task and posts it on the event bus.
 */
package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.CloudServer;
import com.ixvara.memento.client3.model.EntryModel3;
import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.events.PullEntriesEvent;

import java.util.Map;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Pulls a library's entries from the cloud, those stored since the last pull, and tells the
 * user's right with a PullEntriesEvent.
 */
public class PullEntriesService extends Service<Void> {
    private final LocalLibrary library;
    /**
     * Set by the task and read by succeeded() after it. On an early return it keeps its earlier
     * value, which is null before any pull.
     */
    private LibraryRightModel3 right;

    public PullEntriesService(LocalLibrary library) {
        this.library = library;
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // Model version 0 means the library has no cloud copy yet, so there is nothing to
                // pull.
                if(library.getModelVersion() == 0)
                    return null;
                Map<String, Integer> options = Database.DB.libraryOptionsInt(library.getUuid());
                // A library never pulled has no stored revision and asks for changes since
                // revision 0.
                CloudServer.PullResult result = MementoAPI.GET.pull(library.getUuid(), options.getOrDefault("cloud_revision", 0));
                Map<String, Entry> entries = Database.DB.entries(library.getUuid());
                Map<String, String> synced = Database.DB.cloudEntries(library.getUuid());
                for(EntryModel3 entry : result.mEntries) {
                    // A remote entry unknown here is null on both sides of the comparison, so it
                    // is applied. An entry deleted locally but still in synced compares null with
                    // JSON, so it is skipped.
                    Entry local = entries.get(entry.mUUID);
                    // Local changes not pushed yet win; the next push sends them.
                    if(!Objects.equals(local != null ? ModelUtils.gson.toJson(local) : null, synced.get(entry.mUUID)))
                        continue;
                    // Null JSON marks a deletion. Removing the entry from both maps keeps them
                    // equal, so the next push sends no delete for it.
                    if(entry.mJson == null) {
                        entries.remove(entry.mUUID);
                        synced.remove(entry.mUUID);
                    } else {
                        entries.put(entry.mUUID, ModelUtils.gson.fromJson(entry.mJson, Entry.class));
                        // The server JSON becomes the synced copy that PushEntriesService compares
                        // later local edits against.
                        synced.put(entry.mUUID, entry.mJson);
                    }
                }
                options.put("cloud_revision", result.mRevision);
                Database.DB.commit();
                right = result.mRight;
                return null;
            }
        };
    }

    @Override
    protected void succeeded() {
        // Posted with now(), which delivers to the handlers before returning.
        MementoApp.app.getEventBus().post(new PullEntriesEvent(library.getUuid(), right)).now();
    }
}
