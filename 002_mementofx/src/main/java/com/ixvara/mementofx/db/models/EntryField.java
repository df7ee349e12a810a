package com.ixvara.mementofx.db.models;

import com.ixvara.mementofx.fields.FieldControllerBase;

/**
 * One value of an entry.
 */
public class EntryField {
    private FieldTemplate template;

    public static EntryField createDefault(FieldTemplate template) {
        throw new UnsupportedOperationException();
    }

    public FieldTemplate getTemplate() {
        return template;
    }

    public String getStringValue() {
        return getController().getStringValue(this);
    }

    public FieldControllerBase getController() {
        return template.getController();
    }
}
