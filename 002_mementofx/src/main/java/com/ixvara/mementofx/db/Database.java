package com.ixvara.mementofx.db;

import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.mementofx.client.MementoAPI;
import com.ixvara.mementofx.controllers.library.EntriesViewType;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.PrefillEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.DataInput2;
import org.mapdb.DataOutput2;
import org.mapdb.Serializer;

/**
 * The local store: one MapDB file with transactions. Values are kept as Gson JSON; a value read
 * from a map is a copy, so a change is kept only when it is put back.
 */
public class Database {
    public static Database DB;

    private final DB db;
    private final ScheduledExecutorService commitTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "database-late-commit");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> lateCommit;

    private Database(File file) {
        // The default file volume: a FileChannel would close for good when a cancelled load is interrupted.
        db = DBMaker.fileDB(file).transactionEnable().closeOnJvmShutdown().make();
    }

    /**
     * Opens (or creates) the store in folder and makes it Database.DB.
     */
    public static Database open(File folder) {
        folder.mkdirs();
        DB = new Database(new File(folder, "memento.db"));
        return DB;
    }

    /**
     * Commits what is pending and closes the file.
     */
    public synchronized void close() {
        commitTimer.shutdownNow();
        db.commit();
        db.close();
    }

    private <T> Map<String, T> map(String name, Class<T> type) {
        return db.hashMap(name, Serializer.STRING, new JsonSerializer<>(type)).createOrOpen();
    }

    public Map<String, LocalLibrary> libraries() {
        return map("libraries", LocalLibrary.class);
    }

    public Map<String, FieldTemplateModel3> fields(String libraryUuid) {
        return map("fields:" + libraryUuid, FieldTemplateModel3.class);
    }

    /**
     * The stored entries; each value is read with Entry.create.
     */
    public Map<String, Entry> entries(String libraryUuid) {
        return map("entries:" + libraryUuid, Entry.class);
    }

    /**
     * Every saved version of the library's entries, by entry uuid + "/" + modification time.
     */
    public Map<String, Entry> revisions(String libraryUuid) {
        return map("revisions:" + libraryUuid, Entry.class);
    }

    public Map<String, EntryCommentModel3> comments(String libraryUuid) {
        return map("comments:" + libraryUuid, EntryCommentModel3.class);
    }

    /**
     * Entry uuid to the entry's JSON as last exchanged with the cloud.
     */
    public Map<String, String> cloudEntries(String libraryUuid) {
        return db.hashMap("cloud_entries:" + libraryUuid, Serializer.STRING, Serializer.STRING).createOrOpen();
    }

    private List<MementoPushCommand3.PushAttr.LibraryModelContainer> modelCommitsQueue(String libraryUuid) {
        return db.indexTreeList("model_commits:" + libraryUuid, new JsonSerializer<>(MementoPushCommand3.PushAttr.LibraryModelContainer.class)).createOrOpen();
    }

    /**
     * Queues a structure change for the cloud push.
     */
    public synchronized void putModelCloudCommit(String libraryUuid, MementoPushCommand3.PushAttr.LibraryModelContainer modelContainer) {
        modelCommitsQueue(libraryUuid).add(modelContainer);
        commit();
    }

    /**
     * The queued structure changes, oldest first.
     */
    public synchronized List<MementoPushCommand3.PushAttr.LibraryModelContainer> modelCloudCommits(String libraryUuid) {
        return new ArrayList<>(modelCommitsQueue(libraryUuid));
    }

    /**
     * Drops the oldest count queued structure changes, once pushed.
     */
    public synchronized void removeModelCloudCommits(String libraryUuid, int count) {
        List<MementoPushCommand3.PushAttr.LibraryModelContainer> queue = modelCommitsQueue(libraryUuid);
        List<MementoPushCommand3.PushAttr.LibraryModelContainer> rest = new ArrayList<>(queue.subList(count, queue.size()));
        queue.clear();
        queue.addAll(rest);
        commit();
    }

    /**
     * Trigger id to the trigger's JSON.
     */
    public Map<String, String> triggers(String libraryUuid) {
        return db.hashMap("triggers:" + libraryUuid, Serializer.STRING, Serializer.STRING).createOrOpen();
    }

    /**
     * Library uuid to the JSON of the script permissions the user granted it.
     */
    public Map<String, String> scriptPermissions() {
        return db.hashMap("script_permissions", Serializer.STRING, Serializer.STRING).createOrOpen();
    }

    public UserProfileModel3 getUserProfile(String login) {
        return MementoAPI.GET.getUserProfile(login);
    }

    public Map<String, Long> librariesAccessTime() {
        return db.hashMap("libraries_access_time", Serializer.STRING, Serializer.LONG).createOrOpen();
    }

    public Map<String, Integer> libraryOptionsInt(String libraryUuid) {
        return db.hashMap("options_int:" + libraryUuid, Serializer.STRING, Serializer.INTEGER).createOrOpen();
    }

    public Map<String, PrefillEntry> prefilled(String libraryUuid) {
        return map("prefilled:" + libraryUuid, PrefillEntry.class);
    }

    public Map<String, LibraryFilter> filters(String libraryUuid) {
        return map("filters:" + libraryUuid, LibraryFilter.class);
    }

    public Set<String> favorites(String libraryUuid) {
        return db.hashSet("favorites:" + libraryUuid, Serializer.STRING).createOrOpen();
    }

    private Map<String, String> entriesViewTypes() {
        return db.hashMap("entries_view_types", Serializer.STRING, Serializer.STRING).createOrOpen();
    }

    public EntriesViewType getEntriesViewType(String libraryUuid) {
        return EntriesViewType.valueOf(entriesViewTypes().getOrDefault(libraryUuid, EntriesViewType.LIST.name()));
    }

    public void setEntriesViewType(String libraryUuid, EntriesViewType type) {
        entriesViewTypes().put(libraryUuid, type.name());
        commit();
    }

    public synchronized void commit() {
        db.commit();
    }

    /**
     * Commits within a second; changes made meanwhile go with the same commit.
     */
    public synchronized void lateCommit() {
        if(lateCommit == null || lateCommit.isDone())
            lateCommit = commitTimer.schedule(this::commit, 1, TimeUnit.SECONDS);
    }

    private static class JsonSerializer<T> implements Serializer<T> {
        private final Class<T> type;

        JsonSerializer(Class<T> type) {
            this.type = type;
        }

        @Override
        public void serialize(@NotNull DataOutput2 out, @NotNull T value) throws IOException {
            Serializer.STRING.serialize(out, ModelUtils.gson.toJson(value));
        }

        @Override
        public T deserialize(@NotNull DataInput2 input, int available) throws IOException {
            return ModelUtils.gson.fromJson(Serializer.STRING.deserialize(input, available), type);
        }
    }
}
