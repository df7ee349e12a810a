package com.ixvara.mementofx.reports;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;

/**
 * The report templates of the libraries.
 */
public class ReportTemplatesStorage {

    /**
     * Sets up the print button, or the print menu when there are reports, for the entries.
     */
    public static void optionMenuButtons(LocalLibrary library, List<Entry> entries, Button printButton, MenuButton printButtonMenu) {
        throw new UnsupportedOperationException();
    }
}
