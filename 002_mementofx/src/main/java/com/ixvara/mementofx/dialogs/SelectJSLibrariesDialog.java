/*
 * Edits a list of JavaScript file paths, starting from a given list. Add appends a chosen .js
 * file's absolute path, Delete removes the selected path, and OK returns the edited list.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.resources.CommonStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

/**
 * Chooses the JavaScript libraries of a script: .js files, run before the script.
 */
public class SelectJSLibrariesDialog extends Dialog<List<String>> {

    public SelectJSLibrariesDialog(List<String> current) {
        setTitle(CommonStrings.getString("scripts.js_libraries"));
        ListView<String> libraries = new ListView<>();
        libraries.getItems().setAll(current);
        Button add = new Button(CommonStrings.getString("add"));
        add.setOnAction(event -> {
            FileChooser chooser = new FileChooser();
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("JavaScript", "*.js"));
            // The chooser opens over the dialog's window. It returns null when the user cancels,
            // and then nothing is added.
            File file = chooser.showOpenDialog(getDialogPane().getScene().getWindow());
            if (file != null)
                libraries.getItems().add(file.getAbsolutePath());
        });
        Button remove = new Button(CommonStrings.getString("delete"));
        remove.disableProperty().bind(libraries.getSelectionModel().selectedItemProperty().isNull());
        remove.setOnAction(event -> libraries.getItems().remove(libraries.getSelectionModel().getSelectedItem()));

        getDialogPane().setContent(new VBox(10, libraries, new HBox(10, add, remove)));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // OK returns a new list copied from the view's items. Cancel or closing returns null, so
        // callers can tell a kept list from an abandoned edit.
        setResultConverter(button -> button == ButtonType.OK ? new ArrayList<>(libraries.getItems()) : null);
    }
}
