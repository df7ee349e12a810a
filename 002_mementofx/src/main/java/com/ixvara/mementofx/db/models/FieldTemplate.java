/*
 * Holds one field of a library: its uuid, number and card position, flags, type code and raw JSON
 * options. It converts to and from FieldTemplateModel3 property by property, apart from libUUID.
 * The type code is turned into a controller on each call. Fields are ordered by number, which is
 * the order Entry keeps its values in.
 */
package com.ixvara.mementofx.db.models;

import com.ixvara.droidbase.utils.ITitledObject;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.mementofx.fields.FieldControllerBase;

import java.util.UUID;

/**
 * A field of a library; its controller is the field type.
 */
public class FieldTemplate implements ITitledObject, Comparable<FieldTemplate> {
    private String uuid;
    private String libUUID;
    private int number;
    private int sortOrder;
    private String title;
    private String hint;
    private boolean required;
    private boolean unique;
    private String type;
    private String jsonOptions;

    /**
     * A new field of the type with this code.
     */
    public FieldTemplate(String libUUID, int number, String title, String type) {
        // A new field gets a random uuid, and its card position starts equal to its number.
        this.uuid = UUID.randomUUID().toString();
        this.libUUID = libUUID;
        this.number = number;
        this.sortOrder = number;
        this.title = title;
        this.type = type;
    }

    /**
     * The field stored as model.
     */
    public FieldTemplate(FieldTemplateModel3 model, String libUUID) {
        // Runs the new-field constructor first, then overwrites the random uuid and the card
        // position with the model's values.
        this(libUUID, model.mNumber, model.mTitle, model.mType);
        uuid = model.mTemplateUUID;
        sortOrder = model.mSortOrder;
        hint = model.mHint;
        required = model.mRequired;
        unique = model.mUnique;
        jsonOptions = model.mOptions;
    }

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

    /**
     * The position on the entry card.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * The field type code.
     */
    public String getType() {
        return type;
    }

    /**
     * The raw JSON options; null when there are none.
     */
    public String getJsonOptions() {
        return jsonOptions;
    }

    public void setJsonOptions(String jsonOptions) {
        this.jsonOptions = jsonOptions;
    }

    public FieldControllerBase getController() {
        // Looked up by code on every call. type has no setter, so the controller stays the same
        // for this object.
        return FieldControllerBase.byCode(type);
    }

    /**
     * Copies every stored property except libUUID, so new FieldTemplate(createModel(), libUUID)
     * rebuilds the same values.
     */
    public FieldTemplateModel3 createModel() {
        FieldTemplateModel3 model = new FieldTemplateModel3();
        model.mTemplateUUID = uuid;
        model.mTitle = title;
        model.mType = type;
        model.mHint = hint;
        model.mNumber = number;
        model.mSortOrder = sortOrder;
        model.mRequired = required;
        model.mUnique = unique;
        model.mOptions = jsonOptions;
        return model;
    }

    @Override
    public int compareTo(FieldTemplate o) {
        // Orders by number only, not by sortOrder, and two fields with the same number compare as
        // 0. Entry sorts its values with this.
        return Integer.compare(number, o.number);
    }
}
