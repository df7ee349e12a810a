package com.ixvara.mementofx.db.models;

import com.ixvara.droidbase.utils.ITitledObject;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.mementofx.fields.FieldControllerBase;

/**
 * A field of a library; its controller is the field type.
 */
public class FieldTemplate implements ITitledObject, Comparable<FieldTemplate> {
    private String uuid;
    private String libUUID;
    private int number;
    private String title;
    private String hint;
    private boolean required;
    private boolean unique;
    private FieldControllerBase controller;

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getLibUUID() {
        return libUUID;
    }

    /**
     * The field's number in its library, used by entry pages and permission conditions.
     */
    public int getNumber() {
        return number;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isUnique() {
        return unique;
    }

    public FieldControllerBase getController() {
        return controller;
    }

    public FieldTemplateModel3 createModel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(FieldTemplate o) {
        return Integer.compare(number, o.number);
    }
}
