/*
 * A dialog with a check box for each field that can group entries, in sorted order and ticked when
 * the field's uuid is already in the given GroupOptions. OK returns a new GroupOptions with the
 * ticked uuids in the order shown; Cancel returns null.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.GroupOptions;
import com.ixvara.resources.CommonStrings;

import java.util.Map;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.layout.VBox;

/**
 * Chooses the fields entries are grouped by: a check per field that can group, in field order.
 */
public class GroupDialog extends Dialog<GroupOptions> {

    public GroupDialog(Map<String, FieldTemplate> fields, GroupOptions options) {
        setTitle(CommonStrings.getString("group"));
        VBox checks = new VBox(5);
        // Only fields whose controller groups are listed; a stored uuid of any other field is not
        // shown and is lost on OK.
        fields.values().stream().filter(f -> f.getController().isGrouped()).sorted().forEach(f -> {
            CheckBox check = new CheckBox(f.getTitle());
            // The field uuid rides in the check's user data, so the result converter can read it
            // without a lookup.
            check.setUserData(f.getUuid());
            check.setSelected(options.getFields().contains(f.getUuid()));
            checks.getChildren().add(check);
        });
        getDialogPane().setContent(checks);
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        setResultConverter(button -> {
            if(button != ButtonType.OK)
                return null;
            // A new object, so the options passed in are left unchanged.
            GroupOptions result = new GroupOptions();
            checks.getChildren().stream().filter(c -> ((CheckBox) c).isSelected())
                    .forEach(c -> result.getFields().add((String) c.getUserData()));
            return result;
        });
    }
}
