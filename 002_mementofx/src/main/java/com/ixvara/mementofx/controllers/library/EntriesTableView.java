package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;

import java.util.Map;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 * The entries as a table: a column per visible field that can have a value, made by its type.
 */
public class EntriesTableView extends EntriesViewBase {

    public EntriesTableView() {
        this(new TableView<>());
    }

    private EntriesTableView(TableView<Entry> table) {
        super(table, table.getSelectionModel());
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    }

    @SuppressWarnings("unchecked")
    private TableView<Entry> table() {
        return (TableView<Entry>) control;
    }

    @Override
    protected void setItems(ObservableList<Entry> entries) {
        table().setItems(entries);
    }

    @Override
    protected ObservableList<Entry> getItems() {
        return table().getItems();
    }

    @Override
    public void onSetupFields(Map<String, FieldTemplate> fields) {
        super.onSetupFields(fields);
        table().getColumns().setAll(fields.values().stream()
                .filter(f -> f.getController().isCanHaveValue() && accessManager.isFieldVisible(f)).sorted()
                .map(f -> f.getController().createTableColumn(f, library)).collect(Collectors.toList()));
    }

    @Override
    public void refresh() {
        table().refresh();
    }
}
