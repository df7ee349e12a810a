package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.scene.control.Dialog;

/**
 * Manages a library's prefilled entry templates.
 */
public class PrefilledEntriesDialog extends Dialog<Void> {

    public PrefilledEntriesDialog(LocalLibrary library) {
        throw new UnsupportedOperationException();
    }
}
