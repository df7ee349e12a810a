/*
 * Finds repeated values in unique fields and, when the library wants unique names, in entry names.
 * The Service runs the check on a worker thread against a copy of an observable list.
 * LoadEntriesService calls findNonUnique directly on the entries it has just loaded.
 */
package com.ixvara.mementofx.db;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the fields (and names) whose values are not unique among the entries.
 */
public class ValidationEntriesService extends Service<List<FieldTemplate>> {
    private final LocalLibrary library;
    private final ObservableList<Entry> entries;

    public ValidationEntriesService(LocalLibrary library, ObservableList<Entry> entries) {
        this.library = library;
        this.entries = entries;
    }

    @Override
    protected Task<List<FieldTemplate>> createTask() {
        // Copied on the starting thread so later changes to the observable list don't reach the
        // running check.
        List<Entry> snapshot = new ArrayList<>(entries);
        return new Task<List<FieldTemplate>>() {
            @Override
            protected List<FieldTemplate> call() {
                return findNonUnique(library, ModelUtils.getFields(library.getUuid()), snapshot);
            }
        };
    }

    /**
     * The unique fields whose non-empty values repeat; when names must be unique and two entries
     * share a name, the first field, which names usually come from, is listed too.
     */
    static List<FieldTemplate> findNonUnique(LocalLibrary library, List<FieldTemplate> templates, Collection<Entry> entries) {
        List<FieldTemplate> result = new ArrayList<>();
        // Needs at least one template, since a repeated name is reported as templates.get(0).
        if(library.getOptions().mUniqueNames && !templates.isEmpty() && repeats(entries.stream().map(Entry::getName)))
            result.add(templates.get(0));
        // A field already added for names is skipped so it isn't listed twice; entries without the
        // field are left out.
        templates.stream().filter(FieldTemplate::isUnique).filter(t -> !result.contains(t))
                .filter(t -> repeats(entries.stream().map(e -> e.getField(t.getUuid())).filter(Objects::nonNull).map(EntryField::getStringValue)))
                .forEach(result::add);
        return result;
    }

    private static boolean repeats(Stream<String> values) {
        Set<String> seen = new HashSet<>();
        // Empty and null values never count. The first value seen twice ends the scan, so a, b, a
        // returns true at the third value.
        return values.filter(StringUtils::isNotEmpty).anyMatch(v -> !seen.add(v));
    }
}
