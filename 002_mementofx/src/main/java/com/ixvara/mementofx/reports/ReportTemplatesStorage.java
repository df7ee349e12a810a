package com.ixvara.mementofx.reports;

// Stand-in: reports end at a printer, a device this version does not drive, so the print button
// stays disabled and no report is listed.

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Tooltip;

/**
 * The report templates of the libraries.
 */
public class ReportTemplatesStorage {

    /**
     * Sets up the print button, or the print menu when there are reports, for the entries.
     */
    public static void optionMenuButtons(LocalLibrary library, List<Entry> entries, Button printButton, MenuButton printButtonMenu) {
        printButtonMenu.getItems().clear();
        printButton.setDisable(true);
        printButton.setTooltip(new Tooltip("Printing and reports are not available in this version"));
    }
}
