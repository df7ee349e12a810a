/*
 * Writes a library's entries to a user-chosen CSV file in UTF-8. The header row holds the titles
 * of the fields that can hold a value. Each entry then gets a row of its string values in the same
 * field order, and every row ends with CRLF. An I/O failure is shown in an ExceptionDialog rather
 * than thrown.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.resources.CommonStrings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Exports entries to a CSV file (RFC 4180): a header of field titles, then a row of string values per entry.
 */
public class CSVExportDialog {

    public static void open(Window owner, LocalLibrary library, List<Entry> entries) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(CommonStrings.getString("export.csv"));
        // The suggested file name is the library title with ".csv", for example "Books.csv".
        chooser.setInitialFileName(library.getTitle() + ".csv");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
        File file = chooser.showSaveDialog(owner);
        // The chooser returns null when cancelled, and then nothing is written.
        if(file == null)
            return;
        try {
            write(file, library, entries);
        } catch (IOException e) {
            new ExceptionDialog(e).showAndWait();
        }
    }

    static void write(File file, LocalLibrary library, List<Entry> entries) throws IOException {
        // The same filtered list builds the header and every row, so columns line up with titles.
        List<FieldTemplate> fields = ModelUtils.getFields(library.getUuid()).stream()
                .filter(f -> f.getController().isCanHaveValue()).collect(Collectors.toList());
        try(PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            out.print(row(fields.stream().map(FieldTemplate::getTitle)));
            // An entry that lacks a field gets an empty cell, which keeps the row width equal to
            // the header.
            for(Entry entry : entries)
                out.print(row(fields.stream().map(f -> entry.getField(f.getUuid()))
                        .map(f -> f != null ? f.getStringValue() : "")));
        }
    }

    private static String row(Stream<String> values) {
        // CRLF line endings follow RFC 4180, and they are ended after the last row as well.
        return values.map(CSVExportDialog::quote).collect(Collectors.joining(",")) + "\r\n";
    }

    /**
     * A value with a comma, quote or line break is quoted, its quotes doubled.
     */
    static String quote(String value) {
        if(value == null)
            return "";
        // (?s) lets the dot span line breaks, so a value with a newline anywhere is quoted; a"b,c
        // becomes "a""b,c", and plain abc is left as is.
        return value.matches("(?s).*[,\"\r\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }
}
