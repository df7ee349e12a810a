package com.ixvara.mementofx.ui;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.util.StringConverter;

import org.controlsfx.control.CheckComboBox;

/**
 * A table cell that edits a list of checked items with a CheckComboBox. Each check or uncheck
 * commits the checked items.
 */
public class CheckComboBoxTableCell<S, T> extends TableCell<S, ObservableList<T>> {
    private final CheckComboBox<T> comboBox;
    private boolean updating;

    public CheckComboBoxTableCell(StringConverter<T> converter, ObservableList<T> items) {
        comboBox = new CheckComboBox<>(items);
        comboBox.setConverter(converter);
        comboBox.getCheckModel().getCheckedItems().addListener((ListChangeListener<T>) c -> {
            if(updating)
                return;
            // Starting the edit updates the cell from its old item, so the checks are taken first.
            ObservableList<T> checked = FXCollections.observableArrayList(comboBox.getCheckModel().getCheckedItems());
            getTableView().edit(getIndex(), getTableColumn());
            commitEdit(checked);
        });
    }

    @Override
    protected void updateItem(ObservableList<T> item, boolean empty) {
        super.updateItem(item, empty);
        updating = true;
        comboBox.getCheckModel().clearChecks();
        if(!empty && item != null)
            item.forEach(comboBox.getCheckModel()::check);
        updating = false;
        setGraphic(empty ? null : comboBox);
    }
}
