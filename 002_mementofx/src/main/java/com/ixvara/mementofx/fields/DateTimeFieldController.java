/*
 * Shows and edits a date-time field value held as epoch milliseconds, converting it through the
 * system default time zone both ways. getDateTime is the one reading path, used by display,
 * editing and sorting, so a non-numeric value counts as unset everywhere.
 */
package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.Comparator;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * A date and time field. The value is a Long, epoch milliseconds.
 */
public class DateTimeFieldController extends FieldControllerBase {
    /**
     * Hours in 24-hour form and minutes, e.g. 14:30; used both to prefill the time box and to
     * parse it.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    @Override
    public String getCode() {
        return "ft_date_time";
    }

    @Override
    public String getTitle() {
        return "field.type.date_time";
    }

    /**
     * The value as a local date-time, or null when unset.
     */
    private static LocalDateTime getDateTime(EntryField field) {
        // Any Number is accepted and read as a long; anything else, including null, gives null.
        return field.getValue() instanceof Number ? LocalDateTime.ofInstant(
                Instant.ofEpochMilli(((Number) field.getValue()).longValue()), ZoneId.systemDefault()) : null;
    }

    @Override
    public String getStringValue(EntryField field) {
        LocalDateTime value = getDateTime(field);
        // Medium date with short time, localized for the default locale.
        return value == null ? "" : value.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT));
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        LocalDateTime value = getDateTime(field);
        DatePicker date = new DatePicker(value == null ? null : value.toLocalDate());
        TextField time = new TextField(value == null ? "" : value.format(TIME));
        time.setPromptText("HH:mm");
        time.setPrefColumnCount(5);
        // Either part writes both back; an unreadable time counts as midnight.
        Runnable save = () -> {
            LocalTime t;
            try {
                t = LocalTime.parse(time.getText(), TIME);
            } catch (DateTimeParseException e) {
                t = LocalTime.MIDNIGHT;
            }
            // Without a date the value becomes null, whatever the time box holds. With a date, the
            // date and time are taken in the system zone and stored as epoch milliseconds.
            field.setValue(date.getValue() == null ? null
                    : date.getValue().atTime(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        };
        date.valueProperty().addListener((observable, oldValue, newValue) -> save.run());
        time.textProperty().addListener((observable, oldValue, newValue) -> save.run());
        return new HBox(5, date, time);
    }

    @Override
    public int compare(EntryField field1, EntryField field2) {
        // Unset values sort before any date; the rest compare in time order.
        return Comparator.nullsFirst(Comparator.<LocalDateTime>naturalOrder()).compare(getDateTime(field1), getDateTime(field2));
    }
}
