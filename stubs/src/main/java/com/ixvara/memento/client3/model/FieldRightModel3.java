// Stand-in for the cloud client library's FieldRightModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

/**
 * One per-field permission of a library right.
 */
public class FieldRightModel3 {
    /**
     * The field number.
     */
    public int mField;
    /**
     * 0: the field is hidden from the user; 1: it is shown.
     */
    public int mRead;

    public FieldRightModel3(int field, int read) {
        mField = field;
        mRead = read;
    }
}
