package com.ixvara.mementofx.db;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.controllers.LibraryController;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.SortOptions;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Loads a library's entries with its sort, filters, status tab and search.
 */
public class LoadEntriesService extends Service<LoadEntriesService.LoadEntriesResult> {
    private final String libraryUuid;
    private SortOptions sortOptions;
    private LibraryFilter filter;
    private LibraryFilter tabFilter;
    private LibraryFilter quickFilter;
    private LibraryController.EntriesStatusFilter statusFilter = LibraryController.EntriesStatusFilter.NORMAL;
    private String query;
    private List<String> queryFields;
    private Predicate<FieldTemplate> calcFieldFilter;
    private String selectEntryUUID;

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
        throw new UnsupportedOperationException();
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

    public String getAndClearSelectEntryUUID() {
        String result = selectEntryUUID;
        selectEntryUUID = null;
        return result;
    }

    /**
     * Restarts after delay milliseconds; a later call within the delay replaces this one.
     */
    public void restart(long delay) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Task<LoadEntriesResult> createTask() {
        throw new UnsupportedOperationException();
    }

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
