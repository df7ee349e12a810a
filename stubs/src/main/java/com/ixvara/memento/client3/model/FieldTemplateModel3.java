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
}
