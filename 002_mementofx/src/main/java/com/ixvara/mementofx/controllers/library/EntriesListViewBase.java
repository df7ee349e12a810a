package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * What the list, calendar and map views share: the entries as the rows of a list, each row's graphic
 * made by the view.
 */
abstract class EntriesListViewBase extends EntriesViewBase {

    EntriesListViewBase() {
        this(new ListView<>());
    }

    private EntriesListViewBase(ListView<Entry> list) {
        super(list, list.getSelectionModel());
        list.setCellFactory(l -> new ListCell<>() {
            @Override
            protected void updateItem(Entry entry, boolean empty) {
                super.updateItem(entry, empty);
                setText(null);
                setGraphic(empty || entry == null ? null
                        : rowGraphic(entry, getIndex() == 0 ? null : getListView().getItems().get(getIndex() - 1)));
            }
        });
    }

    /**
     * The row of entry; previous is the entry of the row above, null on the first row.
     */
    protected abstract Node rowGraphic(Entry entry, Entry previous);

    @SuppressWarnings("unchecked")
    protected ListView<Entry> list() {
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
