package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

import javafx.stage.Window;

/**
 * Exports entries to a CSV file.
 */
public class CSVExportDialog {

    public static void open(Window owner, LocalLibrary library, List<Entry> entries) {
        throw new UnsupportedOperationException();
    }
}
