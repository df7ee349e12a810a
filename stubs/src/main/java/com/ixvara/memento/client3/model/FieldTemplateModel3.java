// Stand-in for the cloud client library's FieldTemplateModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

/**
 * A stored or pushed field definition.
 */
public class FieldTemplateModel3 {
    public String mTemplateUUID;
    /**
     * Null means not deleted.
     */
    public Boolean mDeleted;
    public String mTitle;
    /**
     * The field type code, e.g. "ft_button".
     */
    public String mType;
    public String mHint;
    public int mNumber;
    public int mSortOrder;
    public boolean mRequired;
    public boolean mUnique;
    /**
     * The type's JSON options; null when there are none.
     */
    public String mOptions;
}
