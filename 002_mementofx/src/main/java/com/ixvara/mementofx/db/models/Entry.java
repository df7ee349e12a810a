package com.ixvara.mementofx.db.models;

import com.ixvara.memento.client3.CloudAccount;
import com.ixvara.mementofx.db.Database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * An entry of a library. Database.entries holds entries as stored: their fields carry no template
 * until Entry.create binds them to the library's fields.
 */
public class Entry {
    public static final int STATUS_NORMAL = 0;
    /**
     * In the trash.
     */
    public static final int STATUS_DELETED = 1;

    private String uuid;
    private String libUUID;
    private String author;
    private int status;
    private long createTime;
    private long modifyTime;
    /**
     * The position under manual sort, larger first.
     */
    private long orderTime;
    private List<EntryField> fields = new ArrayList<>();

    private Entry(String uuid, String libUUID) {
        this.uuid = uuid;
        this.libUUID = libUUID;
    }

    /**
     * Reads a stored entry, a value of Database.entries, with a value for each of templates.
     */
    public static Entry create(Object stored, List<FieldTemplate> templates, String libraryUuid) {
        Entry s = (Entry) stored;
        Entry entry = new Entry(s.uuid, libraryUuid);
        entry.author = s.author;
        entry.status = s.status;
        entry.createTime = s.createTime;
        entry.modifyTime = s.modifyTime;
        entry.orderTime = s.orderTime;
        for(FieldTemplate t : templates) {
            EntryField f = s.fields.stream().filter(sf -> t.getUuid().equals(sf.getTemplateUUID())).findFirst().orElse(null);
            entry.fields.add(f != null ? new EntryField(t, f.getValue()) : EntryField.createDefault(t));
        }
        entry.fields.sort(Comparator.comparing(EntryField::getTemplate));
        return entry;
    }

    public static Entry createEmpty(Collection<FieldTemplate> templates, String libraryUuid) {
        Entry entry = new Entry(UUID.randomUUID().toString(), libraryUuid);
        entry.author = CloudAccount.getLogin();
        entry.createTime = entry.modifyTime = entry.orderTime = System.currentTimeMillis();
        templates.stream().sorted().forEach(t -> entry.fields.add(EntryField.createDefault(t)));
        return entry;
    }

    public String getUUID() {
        return uuid;
    }

    public String getLibUUID() {
        return libUUID;
    }

    /**
     * The login of the user who created the entry.
     */
    public String getAuthor() {
        return author;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    /**
     * The string value of the first field that has one, as the list shows the entry.
     */
    public String getName() {
        return fields.stream().filter(f -> f.getController().isCanHaveValue()).map(EntryField::getStringValue)
                .filter(StringUtils::isNotEmpty).findFirst().orElse("");
    }

    /**
     * The values in field order.
     */
    public List<EntryField> getFields() {
        return fields;
    }

    /**
     * The values in card layout order.
     */
    public List<EntryField> getSortedFields() {
        return fields.stream().sorted(Comparator.comparing((EntryField f) -> f.getTemplate().getSortOrder())
                .thenComparing(EntryField::getTemplate)).collect(Collectors.toList());
    }

    /**
     * The value of the field with this uuid; null when the entry has none.
     */
    public EntryField getField(String templateUuid) {
        return fields.stream().filter(f -> f.getTemplateUUID().equals(templateUuid)).findFirst().orElse(null);
    }

    public void putField(EntryField field) {
        fields.removeIf(f -> f.getTemplateUUID().equals(field.getTemplateUUID()));
        fields.add(field);
        fields.sort(Comparator.comparing(EntryField::getTemplate));
    }

    /**
     * Stores the entry as modified now, and keeps this version among its revisions.
     */
    public void persist() {
        modifyTime = System.currentTimeMillis();
        Database.DB.entries(libUUID).put(uuid, this);
        Database.DB.revisions(libUUID).put(uuid + "/" + modifyTime, this);
        Database.DB.lateCommit();
    }

    /**
     * STATUS_NORMAL or STATUS_DELETED; the entry is stored with it.
     */
    public void changeStatus(int status) {
        this.status = status;
        persist();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entry && uuid.equals(((Entry) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
