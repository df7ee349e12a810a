/*
 * Gathers, for one library, every entry whose current JSON differs from its last-synced JSON, plus
 * a null-JSON record for every synced entry no longer stored locally. It sends them in one push,
 * then makes the synced map match what was sent and commits. That synced map, shared with
 * PullEntriesService, is how both tell local edits from cloud state. When nothing differs, no
 * request is made. The completion event is posted whenever the task succeeds, including after an
 * early return.
 */
package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.model.EntryModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.events.PushEntriesCompleteEvent;

import java.util.Map;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Pushes a library's changed and deleted entries to the cloud: those that differ from what was
 * last exchanged with it.
 */
public class PushEntriesService extends Service<Void> {
    private final LocalLibrary library;

    public PushEntriesService(LocalLibrary library) {
        this.library = library;
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // A library not uploaded yet has nothing on the server to push to.
                if(library.getModelVersion() == 0)
                    return null;
                Map<String, Entry> entries = Database.DB.entries(library.getUuid());
                Map<String, String> synced = Database.DB.cloudEntries(library.getUuid());
                MementoPushCommand3.PushAttr attr = new MementoPushCommand3.PushAttr();
                // An edited entry serializes differently from its synced JSON, and a new entry has
                // no synced JSON; both are added with their current JSON.
                entries.forEach((uuid, value) -> {
                    String json = ModelUtils.gson.toJson(value);
                    if(!json.equals(synced.get(uuid)))
                        attr.mEntries.add(new EntryModel3(uuid, json));
                });
                // Each synced entry that is gone locally is sent with null JSON, the same marker
                // PullEntriesService reads as a deletion.
                synced.keySet().stream().filter(uuid -> !entries.containsKey(uuid))
                        .forEach(uuid -> attr.mEntries.add(new EntryModel3(uuid, null)));
                if(attr.mEntries.isEmpty())
                    return null;

                // If the push throws, synced is untouched and the task fails, so the same
                // differences are found again next time.
                MementoAPI.GET.push(library.getUuid(), attr);
                // After the push, synced holds exactly what was sent, so these entries compare
                // equal on the next run.
                for(EntryModel3 entry : attr.mEntries) {
                    if(entry.mJson == null)
                        synced.remove(entry.mUUID);
                    else
                        synced.put(entry.mUUID, entry.mJson);
                }
                Database.DB.commit();
                return null;
            }
        };
    }

    @Override
    protected void succeeded() {
        MementoApp.app.getEventBus().post(new PushEntriesCompleteEvent(library.getUuid())).now();
    }
}
