/*
 * Reloads a library's entries as a JavaFX Service. Each start reads the stored entries from
 * Database.DB on a worker thread and keeps those with the wanted status and favorite flag. It then
 * applies the filters and search text, orders them by grouping and sort, and returns them with a
 * position index, the comments and the non-unique fields. Setters only change fields, and
 * createTask copies them when a load starts, so a change shows from the next restart.
 * restart(delay) folds a burst of changes into one reload.
 */
package com.ixvara.mementofx.db;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.controllers.LibraryController;
import com.ixvara.mementofx.controllers.library.EntriesGrouping;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.SortOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.animation.PauseTransition;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.util.Duration;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads a library's entries with its sort, filters, status tab and search.
 */
public class LoadEntriesService extends Service<LoadEntriesService.LoadEntriesResult> {
    private final String libraryUuid;
    private SortOptions sortOptions;
    /**
     * The chosen saved filter. tabFilter is the open tab's filter and quickFilter an extra one,
     * and every one of them that isn't null must pass.
     */
    private LibraryFilter filter;
    private LibraryFilter tabFilter;
    private LibraryFilter quickFilter;
    /**
     * TRASH loads deleted entries, FAVORITES loads normal entries that are favorites, and any
     * other value loads all normal entries.
     */
    private LibraryController.EntriesStatusFilter statusFilter = LibraryController.EntriesStatusFilter.NORMAL;
    /**
     * Matched case-insensitively as a substring of a field's string value; null turns search off.
     */
    private String query;
    /**
     * Uuids of the fields the search looks in; null means every field.
     */
    private List<String> queryFields;
    private Predicate<FieldTemplate> calcFieldFilter;
    private String selectEntryUUID;
    /**
     * Created on the first restart(long) and reused after that.
     */
    private PauseTransition delayedRestart;

    public LoadEntriesService(String libraryUuid, SortOptions sortOptions, LibraryFilter filter) {
        this.libraryUuid = libraryUuid;
        this.sortOptions = sortOptions;
        this.filter = filter;
    }

    public void setCalcFieldFilter(Predicate<FieldTemplate> calcFieldFilter) {
        this.calcFieldFilter = calcFieldFilter;
    }

    public LoadEntriesService setQuery(String query) {
        this.query = query;
        return this;
    }

    public void setQueryFields(List<String> fieldUuids) {
        this.queryFields = fieldUuids;
    }

    public void clearQueryFields() {
        this.queryFields = null;
    }

    public LoadEntriesService setQuickFilter(LibraryFilter quickFilter) {
        this.quickFilter = quickFilter;
        return this;
    }

    public void setFilter(LibraryFilter filter) {
        this.filter = filter;
    }

    public LibraryFilter getTabFilter() {
        return tabFilter;
    }

    public void setTabFilter(LibraryFilter tabFilter) {
        this.tabFilter = tabFilter;
    }

    /**
     * Saved filters were edited: drop what was prepared from them.
     */
    public void invalidateFilters() {
        Map<String, LibraryFilter> saved = Database.DB.filters(libraryUuid);
        // The main filter is read again by uuid, so it becomes null if that filter was deleted.
        // The tab filter is replaced only while it still exists, and otherwise the old copy stays.
        if(filter != null)
            filter = saved.get(filter.getUuid());
        if(tabFilter != null && saved.containsKey(tabFilter.getUuid()))
            tabFilter = saved.get(tabFilter.getUuid());
    }

    public void setStatusFilter(LibraryController.EntriesStatusFilter statusFilter) {
        this.statusFilter = statusFilter;
    }

    public void setSortOptions(SortOptions sortOptions) {
        this.sortOptions = sortOptions;
    }

    public void setSelectEntryUUID(String selectEntryUUID) {
        this.selectEntryUUID = selectEntryUUID;
    }

    /**
     * Hands the uuid out once: a second call returns null until it is set again.
     */
    public String getAndClearSelectEntryUUID() {
        String result = selectEntryUUID;
        selectEntryUUID = null;
        return result;
    }

    /**
     * Restarts after delay milliseconds; a later call within the delay replaces this one.
     */
    public void restart(long delay) {
        if(delayedRestart == null) {
            delayedRestart = new PauseTransition();
            delayedRestart.setOnFinished(e -> restart());
        }
        // Each call stops the pending pause and starts it over. With a 300 ms delay, calls at 0,
        // 100 and 250 ms give a single restart at 550 ms.
        delayedRestart.stop();
        delayedRestart.setDuration(Duration.millis(delay));
        delayedRestart.playFromStart();
    }

    @Override
    protected Task<LoadEntriesResult> createTask() {
        // Read into locals when the task is built, so setter calls during a running load don't
        // change that load.
        int status = statusFilter == LibraryController.EntriesStatusFilter.TRASH ? Entry.STATUS_DELETED : Entry.STATUS_NORMAL;
        boolean onlyFavorites = statusFilter == LibraryController.EntriesStatusFilter.FAVORITES;
        List<LibraryFilter> filters = new ArrayList<>();
        // Null filters are skipped; with none left, allMatch passes every entry.
        for(LibraryFilter f : new LibraryFilter[] {filter, tabFilter, quickFilter}) {
            if(f != null)
                filters.add(f);
        }
        // Lower-cased once here; each field value is lower-cased before contains.
        String query = this.query != null ? this.query.toLowerCase() : null;
        List<String> queryFields = this.queryFields;
        SortOptions sortOptions = this.sortOptions;
        return new Task<LoadEntriesResult>() {
            @Override
            protected LoadEntriesResult call() {
                // Runs on the worker thread; everything below reads the store directly.
                List<FieldTemplate> templates = ModelUtils.getFields(libraryUuid);
                Map<String, FieldTemplate> fields = ModelUtils.getFieldsMap(libraryUuid);
                Set<String> favorites = new HashSet<>(Database.DB.favorites(libraryUuid));
                LocalLibrary library = Database.DB.libraries().get(libraryUuid);
                // Groups are kept together: entries are ordered by the grouping fields first.
                Comparator<Entry> order = EntriesGrouping.comparator(library.getGroupOptions().getFields(), fields)
                        .thenComparing(comparator(sortOptions, fields));
                // Status and favorites are checked on the stored entries first. Only the survivors
                // are bound by Entry.create, because filters, search and sort need fields that
                // have templates. An empty query matches any entry that has at least one searched
                // field.
                List<Entry> entries = Database.DB.entries(libraryUuid).values().stream()
                        .filter(e -> e.getStatus() == status && (!onlyFavorites || favorites.contains(e.getUUID())))
                        .map(e -> Entry.create(e, templates, libraryUuid))
                        .filter(e -> filters.stream().allMatch(f -> f.test(e)))
                        .filter(e -> query == null || e.getFields().stream()
                                .filter(f -> queryFields == null || queryFields.contains(f.getTemplate().getUuid()))
                                .anyMatch(f -> StringUtils.defaultString(f.getStringValue()).toLowerCase().contains(query)))
                        .sorted(order)
                        .collect(Collectors.toList());
                // Position of each uuid in the sorted list; three entries give 0, 1 and 2 in
                // display order.
                Map<String, Integer> index = new HashMap<>();
                for(int i = 0; i < entries.size(); i++)
                    index.put(entries.get(i).getUUID(), i);
                // Comments cover the whole library, not just the loaded entries. Uniqueness is
                // checked only among the entries that passed the filters.
                return new LoadEntriesResult(fields, entries, index, new ArrayList<>(Database.DB.comments(libraryUuid).values()),
                        ValidationEntriesService.findNonUnique(library, templates, entries));
            }
        };
    }

    /**
     * By hand: larger order time first. Else by a field with its type's compare, or by modification time;
     * descending unless ascending.
     */
    private static Comparator<Entry> comparator(SortOptions sortOptions, Map<String, FieldTemplate> fields) {
        // Manual sort ignores ascending: a larger orderTime always comes first.
        if(sortOptions.isSortManually())
            return Comparator.comparingLong(Entry::getOrderTime).reversed();
        Comparator<Entry> c;
        // A sort field uuid that is not among the fields falls back to modification time.
        FieldTemplate field = sortOptions.getField() != null ? fields.get(sortOptions.getField()) : null;
        if(field != null)
            c = (e1, e2) -> field.getController().compare(e1.getField(field.getUuid()), e2.getField(field.getUuid()));
        else
            c = Comparator.comparingLong(Entry::getModifyTime);
        // Without ascending the order is reversed, so modify times 5 and 9 list 9 first.
        return sortOptions.isAscending() ? c : c.reversed();
    }

    /**
     * Holds one load's outcome, with the collections as the task built them.
     */
    public static class LoadEntriesResult {
        private final Map<String, FieldTemplate> fields;
        private final Collection<Entry> entries;
        private final Map<String, Integer> entriesIndex;
        private final Collection<EntryCommentModel3> comments;
        private final Collection<FieldTemplate> nonUniqueFields;

        public LoadEntriesResult(Map<String, FieldTemplate> fields, Collection<Entry> entries, Map<String, Integer> entriesIndex,
                                 Collection<EntryCommentModel3> comments, Collection<FieldTemplate> nonUniqueFields) {
            this.fields = fields;
            this.entries = entries;
            this.entriesIndex = entriesIndex;
            this.comments = comments;
            this.nonUniqueFields = nonUniqueFields;
        }

        public Map<String, FieldTemplate> getFields() {
            return fields;
        }

        public Collection<Entry> getEntries() {
            return entries;
        }

        /**
         * Entry uuid to its position in getEntries.
         */
        public Map<String, Integer> getEntriesIndex() {
            return entriesIndex;
        }

        public Collection<EntryCommentModel3> getComments() {
            return comments;
        }

        public Collection<FieldTemplate> getNonUniqueFields() {
            return nonUniqueFields;
        }
    }
}
