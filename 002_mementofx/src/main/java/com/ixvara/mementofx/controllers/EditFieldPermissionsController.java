/*
 * Builds one checkbox per library field. The given list holds only restrictions: a box is checked
 * unless the list has a read-0 row for that field number. Unchecking adds such a row, and checking
 * drops every row for the field. Edits go straight into the caller's observable list.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.FieldRightModel3;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.ModelUtils;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

/**
 * Edits the per-field rights of one permission row: a checkbox per field, unchecked when the field
 * is hidden from the row's users.
 */
public class EditFieldPermissionsController {

    @FXML
    VBox fields;

    public void init(String libraryUuid, ObservableList<FieldRightModel3> fieldsPermissions) {
        for(FieldTemplate field : ModelUtils.getFields(libraryUuid)) {
            CheckBox visible = new CheckBox(field.getTitle());
            // Example: with a row {field 3, read 0}, field 3's box starts unchecked; a field with
            // no rows starts checked.
            visible.setSelected(fieldsPermissions.stream().noneMatch(r -> r.mField == field.getNumber() && r.mRead == 0));
            visible.selectedProperty().addListener((observable, oldValue, newValue) -> {
                // Removes every row for the field, including any whose read value is not 0.
                if(newValue)
                    fieldsPermissions.removeIf(r -> r.mField == field.getNumber());
                else
                    fieldsPermissions.add(new FieldRightModel3(field.getNumber(), 0));
            });
            fields.getChildren().add(visible);
        }
    }
}
