package com.ixvara.mementofx.ui;

import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.util.StringConverter;

/**
 * A table cell that edits a list of checked items with a CheckComboBox.
 */
public class CheckComboBoxTableCell<S, T> extends TableCell<S, ObservableList<T>> {
    private final StringConverter<T> converter;
    private final ObservableList<T> items;

    public CheckComboBoxTableCell(StringConverter<T> converter, ObservableList<T> items) {
        this.converter = converter;
        this.items = items;
    }

    @Override
    protected void updateItem(ObservableList<T> item, boolean empty) {
        throw new UnsupportedOperationException();
    }
}
