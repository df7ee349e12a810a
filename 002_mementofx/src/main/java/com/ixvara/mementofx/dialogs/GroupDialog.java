package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.GroupOptions;

import java.util.Map;

import javafx.scene.control.Dialog;

/**
 * Chooses the fields entries are grouped by.
 */
public class GroupDialog extends Dialog<GroupOptions> {

    public GroupDialog(Map<String, FieldTemplate> fields, GroupOptions options) {
        throw new UnsupportedOperationException();
    }
}
