/*
 * Lists entries sorted by the value of the first visible date-time field, with a bold day header
 * above the first entry of each day. setItems wraps the entries in a SortedList and then picks the
 * date field. onSetupFields picks the field again when the fields change and resets the
 * comparator. Entries whose field is missing or whose value is not a number sort last, under a
 * no-date header.
 */
package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.DateTimeFieldController;
import com.ixvara.resources.CommonStrings;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * The entries by day of their first visible date-time field: in date order, each day under its date,
 * entries without a date last.
 */
public class EntriesCalendarView extends EntriesListViewBase {
    /**
     * Null when no visible date-time field exists; every entry then has no date.
     */
    private FieldTemplate dateField;
    private SortedList<Entry> items;

    @Override
    protected Node rowGraphic(Entry entry, Entry previous) {
        LocalDateTime time = dateTime(entry);
        // Example: an entry at 09:30 named Lunch shows "09:30  Lunch"; an entry without a date
        // shows only its name.
        Label name = new Label((time != null ? time.toLocalTime() + "  " : "") + entry.getName());
        VBox box = new VBox(2, name);
        // The day heads its first entry.
        LocalDate day = day(entry);
        // Comparing with the row above works because the items are sorted by date, so the entries
        // of one day are adjacent.
        if (previous == null || !Objects.equals(day, day(previous))) {
            Label header = new Label(day != null ? day.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL))
                    : CommonStrings.getString("calendar.no_date"));
            header.getStyleClass().add("calendar-day");
            header.setStyle("-fx-font-weight: bold");
            box.getChildren().add(0, header);
        }
        return box;
    }

    private LocalDateTime dateTime(Entry entry) {
        EntryField field = dateField != null ? entry.getField(dateField.getUuid()) : null;
        // The value is read as epoch milliseconds and converted in the system time zone, so day
        // boundaries follow the local zone.
        return field != null && field.getValue() instanceof Number ? LocalDateTime.ofInstant(
                Instant.ofEpochMilli(((Number) field.getValue()).longValue()), ZoneId.systemDefault()) : null;
    }

    private LocalDate day(Entry entry) {
        LocalDateTime time = dateTime(entry);
        return time != null ? time.toLocalDate() : null;
    }

    private void setDateField(Collection<FieldTemplate> templates) {
        // The first date-time template in FieldTemplate's natural order that the access manager
        // lets the user see.
        dateField = templates.stream().filter(f -> f.getController() instanceof DateTimeFieldController
                && accessManager.isFieldVisible(f)).sorted().findFirst().orElse(null);
        // A new comparator re-sorts the list; dateTime reads dateField at compare time, so the new
        // field takes effect.
        items.setComparator(Comparator.comparing(this::dateTime, Comparator.nullsLast(Comparator.naturalOrder())));
    }

    @Override
    protected void setItems(ObservableList<Entry> entries) {
        // items must exist before setDateField runs, because setDateField sets its comparator.
        items = new SortedList<>(entries);
        setDateField(ModelUtils.getFields(library.getUuid()));
        list().setItems(items);
    }

    @Override
    public void onSetupFields(Map<String, FieldTemplate> fields) {
        super.onSetupFields(fields);
        setDateField(fields.values());
    }
}
