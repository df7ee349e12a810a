package com.ixvara.mementofx.history;

import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A past version of an entry: Entry.persist keeps each saved version in Database.revisions.
 */
public class EntryRevision {
    private final Entry entry;

    private EntryRevision(Entry entry) {
        this.entry = entry;
    }

    /**
     * The saved versions of the entry, newest first.
     */
    public static List<EntryRevision> list(Entry entry) {
        return Database.DB.revisions(entry.getLibUUID()).entrySet().stream()
                .filter(e -> e.getKey().startsWith(entry.getUUID() + "/"))
                .map(e -> new EntryRevision(Entry.create(e.getValue(), ModelUtils.getFields(entry.getLibUUID()), entry.getLibUUID())))
                .sorted(Comparator.comparingLong((EntryRevision r) -> r.entry.getModifyTime()).reversed())
                .toList();
    }

    /**
     * The entry as it was, with the library's current fields.
     */
    public Entry getEntry() {
        return entry;
    }

    @Override
    public String toString() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(entry.getModifyTime()));
    }
}
