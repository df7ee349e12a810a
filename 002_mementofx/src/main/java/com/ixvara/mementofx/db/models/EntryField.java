package com.ixvara.mementofx.db.models;

import com.ixvara.mementofx.fields.FieldControllerBase;

/**
 * One value of an entry. The value is what the field type stores: a String, a Long or null.
 */
public class EntryField {
    private String templateUUID;
    private Object value;
    /**
     * Not stored: Entry.create binds it again.
     */
    private transient FieldTemplate template;

    public EntryField(FieldTemplate template, Object value) {
        this.template = template;
        this.templateUUID = template.getUuid();
        this.value = value;
    }

    /**
     * The type's default value, empty.
     */
    public static EntryField createDefault(FieldTemplate template) {
        return new EntryField(template, null);
    }

    public FieldTemplate getTemplate() {
        return template;
    }

    String getTemplateUUID() {
        return templateUUID;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getStringValue() {
        return getController().getStringValue(this);
    }

    public FieldControllerBase getController() {
        return template.getController();
    }
}
