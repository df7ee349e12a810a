package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;

import java.util.Map;

import javafx.scene.control.Dialog;

/**
 * Creates or edits a saved filter.
 */
public class FilterDialog extends Dialog<LibraryFilter> {

    public FilterDialog(LibraryFilter filter, Map<String, FieldTemplate> fields) {
        throw new UnsupportedOperationException();
    }
}
