package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.FieldRightModel3;

import javafx.collections.ObservableList;

/**
 * Edits the per-field rights of one permission row.
 */
public class EditFieldPermissionsController {

    public void init(String libraryUuid, ObservableList<FieldRightModel3> fieldsPermissions) {
        throw new UnsupportedOperationException();
    }
}
