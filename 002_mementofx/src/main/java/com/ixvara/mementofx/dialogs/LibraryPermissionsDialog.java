package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.scene.control.Dialog;

/**
 * Edits who may use a library in the cloud.
 */
public class LibraryPermissionsDialog extends Dialog<Void> {

    public LibraryPermissionsDialog(LocalLibrary library) {
        throw new UnsupportedOperationException();
    }
}
