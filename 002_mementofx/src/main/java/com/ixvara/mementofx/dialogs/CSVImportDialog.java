package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.function.Consumer;

import javafx.stage.Window;

/**
 * Imports entries from a CSV file; onDone is called after the import.
 */
public class CSVImportDialog {

    public static void open(Window owner, LocalLibrary library, Consumer<Object> onDone) {
        throw new UnsupportedOperationException();
    }
}
