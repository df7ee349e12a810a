package com.ixvara.mementofx.dialogs;

import java.util.List;

import javafx.scene.control.Dialog;

/**
 * Chooses the JavaScript libraries of a script.
 */
public class SelectJSLibrariesDialog extends Dialog<List<String>> {

    public SelectJSLibrariesDialog(List<String> current) {
        throw new UnsupportedOperationException();
    }
}
