package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.fields.MapFieldController;

import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

/**
 * Stand-in for a map view (no map renderer here): the entries as a list, each with the text of its
 * visible location fields.
 */
public class EntriesMapView extends EntriesViewBase {

    public EntriesMapView() {
        this(new ListView<>());
    }

    private EntriesMapView(ListView<Entry> list) {
        super(list, list.getSelectionModel());
        list.setCellFactory(l -> new ListCell<>() {
            @Override
            protected void updateItem(Entry entry, boolean empty) {
                super.updateItem(entry, empty);
                setText(null);
                if (empty || entry == null) {
                    setGraphic(null);
                    return;
                }
                Label name = new Label(entry.getName());
                name.setStyle("-fx-font-weight: bold");
                setGraphic(new VBox(2, name, new Label(location(entry))));
            }
        });
    }

    String location(Entry entry) {
        return entry.getFields().stream().filter(f -> f.getController() instanceof MapFieldController
                        && fields.containsKey(f.getTemplate().getUuid()) && accessManager.isFieldVisible(f.getTemplate())
                        && !f.getController().isEmptyValue(f))
                .map(EntryField::getStringValue).collect(Collectors.joining("; "));
    }

    @SuppressWarnings("unchecked")
    private ListView<Entry> list() {
        return (ListView<Entry>) control;
    }

    @Override
    protected void setItems(ObservableList<Entry> entries) {
        list().setItems(entries);
    }

    @Override
    protected ObservableList<Entry> getItems() {
        return list().getItems();
    }

    @Override
    public void refresh() {
        list().refresh();
    }
}
