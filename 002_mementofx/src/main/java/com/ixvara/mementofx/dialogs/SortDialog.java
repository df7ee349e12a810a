package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.SortOptions;

import java.util.Map;

import javafx.scene.control.Dialog;

/**
 * Chooses the sort order.
 */
public class SortDialog extends Dialog<SortOptions> {

    public SortDialog(Map<String, FieldTemplate> fields, SortOptions options) {
        throw new UnsupportedOperationException();
    }

    public SortOptions getSortOptions() {
        throw new UnsupportedOperationException();
    }
}
