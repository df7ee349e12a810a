/*
 * Reads a user-chosen UTF-8 CSV file into new entries of a library. The first row's cells are
 * matched to value fields by exact title. Each later row becomes an empty entry that is filled
 * from the matched cells and persisted, with a single commit at the end. open() then reports the
 * row count to onDone and starts PushEntriesService for the library.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.client.PushEntriesService;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.DateTimeFieldController;
import com.ixvara.resources.CommonStrings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Imports entries from a CSV file (RFC 4180): header columns are matched to fields by title, and each
 * further row becomes an entry; onDone is called after the import with the number of entries.
 */
public class CSVImportDialog {

    public static void open(Window owner, LocalLibrary library, Consumer<Object> onDone) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(CommonStrings.getString("import.csv"));
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
        File file = chooser.showOpenDialog(owner);
        if(file == null)
            return;
        try {
            // onDone gets the count before the push service starts; an IOException skips both and
            // shows the error.
            onDone.accept(read(file, library));
            new PushEntriesService(library).start();
        } catch (IOException e) {
            new ExceptionDialog(e).showAndWait();
        }
    }

    static int read(File file, LocalLibrary library) throws IOException {
        // The whole file is read into memory before parsing.
        List<List<String>> rows = parse(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        // An empty file creates no entries and commits nothing.
        if(rows.isEmpty())
            return 0;
        List<FieldTemplate> templates = ModelUtils.getFields(library.getUuid());
        // The field of each column, null for a column no field has the title of.
        List<FieldTemplate> columns = new ArrayList<>();
        // Titles must match exactly, case included. When two fields share a title, the first in
        // field order gets the column.
        for(String title : rows.get(0))
            columns.add(templates.stream().filter(t -> t.getController().isCanHaveValue() && t.getTitle().equals(title))
                    .findFirst().orElse(null));
        for(List<String> row : rows.subList(1, rows.size())) {
            Entry entry = Entry.createEmpty(templates, library.getUuid());
            // Cells past the header's width are ignored, and a short row leaves its remaining
            // fields at their empty values.
            for(int i = 0; i < row.size() && i < columns.size(); i++) {
                if(columns.get(i) != null) {
                    EntryField field = entry.getField(columns.get(i).getUuid());
                    field.setValue(value(field, row.get(i)));
                }
            }
            // Each entry is persisted on its own; the single commit after the loop makes them all
            // durable together.
            entry.persist();
        }
        Database.DB.commit();
        // Counts every row after the header, including one made by a blank line, whose single
        // empty cell sets nothing.
        return rows.size() - 1;
    }

    /**
     * The stored value of a field's text: a date-time is read in the form its string value has.
     */
    private static Object value(EntryField field, String text) {
        // An empty cell clears the field rather than storing an empty string.
        if(text.isEmpty())
            return null;
        if(field.getController() instanceof DateTimeFieldController) {
            try {
                // The expected pattern is the default locale's medium date with short time, stored
                // as epoch milliseconds in the system zone. Text that does not parse is dropped as
                // null, and the row still imports.
                return LocalDateTime.parse(text, DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))
                        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        return text;
    }

    /**
     * The rows of CSV text: fields split by commas, quoted fields may hold commas, line breaks and doubled quotes.
     */
    static List<List<String>> parse(String text) {
        // A character-by-character state machine in which quoted says whether the scan is inside
        // quotes.
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if(quoted) {
                // Inside quotes, a doubled quote becomes one quote and a single quote ends
                // quoting; commas and line breaks are kept as text.
                if(c != '"')
                    value.append(c);
                else if(i + 1 < text.length() && text.charAt(i + 1) == '"')
                    value.append(text.charAt(++i));
                else
                    quoted = false;
            }
            else if(c == '"')
                quoted = true;
            else if(c == ',') {
                row.add(value.toString());
                value.setLength(0);
            }
            else if(c == '\n' || c == '\r') {
                // CRLF counts as one break, and a lone CR or LF also ends the row.
                if(c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
                    i++;
                row.add(value.toString());
                value.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            }
            else
                value.append(c);
        }
        // Keeps a last row that has no closing line break; a file that ends in a break gets no
        // extra empty row.
        if(value.length() > 0 || !row.isEmpty()) {
            row.add(value.toString());
            rows.add(row);
        }
        return rows;
    }
}
