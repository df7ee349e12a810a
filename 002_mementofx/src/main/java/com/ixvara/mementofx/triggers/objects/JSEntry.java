package com.ixvara.mementofx.triggers.objects;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.triggers.IScriptEntryFieldSaver;

/**
 * The entry as a script sees it: fields are named by their titles. Without a field saver a write
 * stores the entry at once.
 */
public class JSEntry {
    private final Entry entry;
    private IScriptEntryFieldSaver fieldSaver;

    public JSEntry(Entry entry) {
        this.entry = entry;
    }

    /**
     * Where the script's field writes go.
     */
    public void setFieldSaver(IScriptEntryFieldSaver fieldSaver) {
        this.fieldSaver = fieldSaver;
    }

    public String name() {
        return entry.getName();
    }

    public Object field(String title) {
        return find(title).getValue();
    }

    /**
     * A number is kept as a whole number (Long), anything else but null as its text.
     */
    public void set(String title, Object value) {
        EntryField field = find(title);
        field.setValue(value instanceof Number ? (Object) ((Number) value).longValue() : value != null ? value.toString() : null);
        if (fieldSaver != null)
            fieldSaver.save(field);
        else
            entry.persist();
    }

    private EntryField find(String title) {
        return entry.getFields().stream().filter(f -> f.getTemplate().getTitle().equals(title)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No field " + title));
    }
}
