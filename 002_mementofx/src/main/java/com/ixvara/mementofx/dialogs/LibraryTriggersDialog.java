package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.scene.control.Dialog;

/**
 * Edits a library's scripts.
 */
public class LibraryTriggersDialog extends Dialog<Void> {

    public LibraryTriggersDialog(LocalLibrary library) {
        throw new UnsupportedOperationException();
    }
}
