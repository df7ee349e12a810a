package com.ixvara.mementofx.reports;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * The report templates of the libraries. This version creates none, so every library prints with
 * the plain Print button.
 */
public class ReportTemplatesStorage {

    /**
     * Sets up the print button, or the print menu when there are reports, for the entries: the
     * button prints them as they are at the click and is disabled while there are none.
     */
    public static void optionMenuButtons(LocalLibrary library, ObservableList<Entry> entries, Button printButton, MenuButton printButtonMenu) {
        printButtonMenu.getItems().clear();
        printButton.disableProperty().bind(Bindings.isEmpty(entries));
        printButton.setOnAction(event -> print(createPage(library, entries)));
    }

    /**
     * Prints the page on the machine's printer, or on the stand-in printer where it has none.
     */
    private static void print(Node page) {
        PrinterJob job = PrinterJob.createPrinterJob();
        if (job == null)
            PngPrinter.print(page);
        else if (job.printPage(page))
            job.endJob();
    }

    /**
     * The library's title, then each entry's fields that hold a value, by title.
     */
    private static Node createPage(LocalLibrary library, List<Entry> entries) {
        Label title = new Label(library.getTitle());
        title.setFont(Font.font(null, FontWeight.BOLD, 18));
        VBox page = new VBox(10, title);
        page.setPadding(new Insets(20));
        page.setStyle("-fx-background-color: white");
        for (Entry entry : entries) {
            GridPane fields = new GridPane();
            fields.setHgap(10);
            for (EntryField field : entry.getSortedFields()) {
                if (field.getController().isCanHaveValue() && !field.getController().isEmptyValue(field))
                    fields.addRow(fields.getRowCount(), new Label(field.getTemplate().getTitle()), new Label(field.getStringValue()));
            }
            page.getChildren().addAll(new Separator(), fields);
        }
        return page;
    }
}
