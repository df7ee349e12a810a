/*
 * Shows a library's permissions editor, loaded from an FXML view, in a resizable dialog named
 * after the library, with only a Close button.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.controllers.LibraryPermissionsController;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.resources.CommonStrings;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

/**
 * Edits who may use a library in the cloud.
 */
public class LibraryPermissionsDialog extends Dialog<Void> {

    public LibraryPermissionsDialog(LocalLibrary library) {
        LibraryPermissionsController controller = new LibraryPermissionsController();
        // The helper's result is not kept; only its effect on controller is used, and that happens
        // before init.
        new FXMLLoaderHelper<>("/views/library_permissions.fxml", controller);
        controller.init(library);
        setTitle(CommonStrings.getString("library.permissions") + ": " + library.getTitle());
        setResizable(true);
        getDialogPane().setContent(controller);
        // Close is the only button, and with no result converter the dialog's result is always
        // null.
        getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
    }
}
