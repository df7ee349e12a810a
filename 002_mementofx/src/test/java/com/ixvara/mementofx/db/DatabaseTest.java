/*
 * Checks the storage layer without the app window. Each test opens Database on a temporary
 * directory and stores a Books library with a plain Name field and a unique Code field, then
 * closes the database afterwards. Entries are stored a few milliseconds apart so their
 * modification times differ, which the default newest-first order relies on. LoadEntriesService
 * and ValidationEntriesService are JavaFX services, so run starts them on the FX thread and waits
 * for their result. One service object is reused across calls, and each restart picks up the
 * settings changed since.
 */
package com.ixvara.mementofx.db;

import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.mementofx.FxTestSupport;
import com.ixvara.mementofx.controllers.LibraryController.EntriesStatusFilter;
import com.ixvara.mementofx.controllers.library.EntriesViewType;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelCache;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.SortOptions;
import com.ixvara.mementofx.utils.EntryOperationUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.concurrent.Service;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseTest {
    @TempDir
    File home;
    LocalLibrary lib;
    FieldTemplate name;
    FieldTemplate code;

    @BeforeEach
    void open() {
        Database.open(home);
        lib = new LocalLibrary();
        lib.setTitle("Books");
        lib.persist();
        name = field(1, "Name", false);
        code = field(2, "Code", true);
    }

    @AfterEach
    void close() {
        Database.DB.close();
    }

    /**
     * Writes the template's model straight into the field store and drops the cached field list,
     * so ModelUtils.getFields sees the new field on its next call.
     */
    private FieldTemplate field(int number, String title, boolean unique) {
        FieldTemplate t = new FieldTemplate(lib.getUuid(), number, title, "ft_user");
        t.setUnique(unique);
        Database.DB.fields(lib.getUuid()).put(t.getUuid(), t.createModel());
        ModelCache.INSTANCE.getFieldTemplatesCache().invalidate(lib.getUuid());
        return t;
    }

    private Entry entry(String nameValue, String codeValue) throws InterruptedException {
        // The default order is newest first by modification time; 3 ms apart keeps consecutive
        // entries from sharing a time.
        Thread.sleep(3); // distinct modification times
        // The entry gets every field stored for the library, so both fields must be created before
        // any entry.
        Entry e = Entry.createEmpty(ModelUtils.getFields(lib.getUuid()), lib.getUuid());
        e.getField(name.getUuid()).setValue(nameValue);
        e.getField(code.getUuid()).setValue(codeValue);
        e.persist();
        return e;
    }

    /**
     * Handlers are set before restart so a quick finish is not missed, and restart lets the same
     * service run again after an earlier success.
     */
    private static <T> T run(Service<T> service) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        FxTestSupport.onFx(() -> {
            service.setOnSucceeded(e -> result.complete(service.getValue()));
            service.setOnFailed(e -> result.completeExceptionally(service.getException()));
            service.restart();
            return null;
        });
        // Blocks the test thread, not the FX thread; a failed service surfaces as an
        // ExecutionException and a hang as a TimeoutException after ten seconds.
        return result.get(10, TimeUnit.SECONDS);
    }

    private List<String> names(LoadEntriesService service) throws Exception {
        return run(service).getEntries().stream().map(Entry::getName).collect(Collectors.toList());
    }

    @Test
    void libraryFieldsAndEntriesSurviveRestart() throws Exception {
        Entry e = entry("alice", "1");
        Database.DB.favorites(lib.getUuid()).add(e.getUUID());
        Database.DB.setEntriesViewType(lib.getUuid(), EntriesViewType.TABLE);
        var commit = new MementoPushCommand3.PushAttr.LibraryModelContainer(24);
        commit.setLibraryTitle("Books");
        Database.DB.putModelCloudCommit(lib.getUuid(), commit);
        // Closing and reopening shows each value was written to disk; the template cache is
        // cleared too, so fields are read back from the store.
        Database.DB.close();
        ModelCache.INSTANCE.getFieldTemplatesCache().invalidateAll();

        Database.open(home);
        String uuid = lib.getUuid();
        assertEquals("Books", Database.DB.libraries().get(uuid).getTitle());
        List<FieldTemplate> fields = ModelUtils.getFields(uuid);
        assertEquals(List.of("Name", "Code"), fields.stream().map(FieldTemplate::getTitle).collect(Collectors.toList()));
        assertTrue(fields.get(1).isUnique());
        // Stored entries are raw models; Entry.create rebuilds one with the field list so its name
        // can be read.
        assertEquals("alice", Entry.create(Database.DB.entries(uuid).get(e.getUUID()), fields, uuid).getName());
        assertTrue(Database.DB.favorites(uuid).contains(e.getUUID()));
        assertEquals(EntriesViewType.TABLE, Database.DB.getEntriesViewType(uuid));
        assertEquals("Books", Database.DB.modelCloudCommits(uuid).get(0).mLibraryTitle);
        Database.DB.removeModelCloudCommits(uuid, 1);
        assertTrue(Database.DB.modelCloudCommits(uuid).isEmpty());
    }

    @Test
    void loadSortsAndSearches() throws Exception {
        entry("bob", "1");
        entry("alice", "2");
        entry("carol", "3");
        var service = new LoadEntriesService(lib.getUuid(), new SortOptions(), null);
        // Default SortOptions give newest first, and carol was stored last.
        assertEquals(List.of("carol", "alice", "bob"), names(service));
        // Sorting on Name ascending gives alphabetical order.
        service.setSortOptions(new SortOptions(name.getUuid(), true, false));
        assertEquals(List.of("alice", "bob", "carol"), names(service));
        // Search ignores case: AR matches carol in all fields by default.
        service.setQuery("AR");
        assertEquals(List.of("carol"), names(service));
        // Limited to Code, whose values are digits, the same query matches nothing.
        service.setQueryFields(List.of(code.getUuid()));
        assertEquals(List.of(), names(service));
        service.setQuery(null);
        LibraryFilter filter = LibraryFilter.create();
        filter.getConditions().add(new LibraryFilter.Condition(code.getUuid(), LibraryFilter.Condition.EQUALS, "2"));
        // With the query cleared, the quick filter alone keeps the one entry whose code equals 2.
        service.setQuickFilter(filter);
        assertEquals(List.of("alice"), names(service));
    }

    @Test
    void trashAndFavorites() throws Exception {
        Entry a = entry("alice", "1");
        Entry b = entry("bob", "2");
        var service = new LoadEntriesService(lib.getUuid(), new SortOptions(name.getUuid(), true, false), null);
        var favorites = FXCollections.observableSet(Database.DB.favorites(lib.getUuid()));

        EntryOperationUtils.addToFavorites(List.of(a), lib, favorites);
        // The status filter stays on the service across reruns, so removing the favourite empties
        // the same view.
        service.setStatusFilter(EntriesStatusFilter.FAVORITES);
        assertEquals(List.of("alice"), names(service));
        EntryOperationUtils.removeFromFavorites(List.of(a), lib, favorites);
        assertEquals(List.of(), names(service));

        // With false the entry only moves to trash: it leaves NORMAL and appears under TRASH.
        EntryOperationUtils.delete(List.of(b), lib, false);
        service.setStatusFilter(EntriesStatusFilter.NORMAL);
        assertEquals(List.of("alice"), names(service));
        service.setStatusFilter(EntriesStatusFilter.TRASH);
        assertEquals(List.of("bob"), names(service));
        // With true the trashed entry leaves storage entirely, as the last check shows.
        EntryOperationUtils.delete(List.of(b), lib, true);
        assertEquals(List.of(), names(service));
        assertFalse(Database.DB.entries(lib.getUuid()).containsKey(b.getUUID()));
    }

    @Test
    void validationFindsRepeatedUniqueFieldsAndNames() throws Exception {
        // Two entries share a name but not a code.
        var entries = FXCollections.observableArrayList(entry("alice", "1"), entry("alice", "2"));
        var service = new ValidationEntriesService(lib, entries);
        // Repeated names are allowed while mUniqueNames is off, and codes differ, so no field is
        // reported.
        assertEquals(List.of(), run(service));
        // The option is changed on the same library object the service holds, so the next run sees
        // it.
        lib.getOptions().mUniqueNames = true;
        assertEquals(List.of(name.getUuid()), run(service).stream().map(FieldTemplate::getUuid).collect(Collectors.toList()));
        // The new entry repeats code 2; with unique names off again only the Code template is
        // reported.
        entries.add(entry("bob", "2"));
        lib.getOptions().mUniqueNames = false;
        assertEquals(List.of(code.getUuid()), run(service).stream().map(FieldTemplate::getUuid).collect(Collectors.toList()));
    }
}
