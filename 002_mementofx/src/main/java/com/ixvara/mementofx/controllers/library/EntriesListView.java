package com.ixvara.mementofx.controllers.library;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.layout.VBox;

/**
 * The entries as a list: each row shows the entry's name and the values of its next fields.
 */
public class EntriesListView implements IEntriesView {
    private static final int SHOWN_VALUES = 3;

    private final ListView<Entry> listView = new ListView<>();
    private final ObservableList<Entry> selectedEntries = FXCollections.observableArrayList();
    private Map<String, FieldTemplate> fields = Collections.emptyMap();
    private Set<String> favorites = Collections.emptySet();
    private LocalLibrary library;

    public EntriesListView() {
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // The list view changes its selected items before its selected item; the selected entries
        // follow only once both agree, so their listeners see the new selected entry.
        listView.getSelectionModel().getSelectedItems().addListener((ListChangeListener<Entry>) change -> syncSelectedEntries());
        listView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> syncSelectedEntries());
        // Hidden until the first load has finished.
        listView.setVisible(false);
        listView.setCellFactory(list -> new ListCell<>() {
            @Override
            protected void updateItem(Entry entry, boolean empty) {
                super.updateItem(entry, empty);
                setText(null);
                if (empty || entry == null) {
                    setGraphic(null);
                    return;
                }
                Label name = new Label((favorites.contains(entry.getUUID()) ? "\u2605 " : "")
                        + entry.getName());
                name.setStyle("-fx-font-weight: bold");
                // The first value is the name; the next shown fields' values follow it.
                Label values = new Label(entry.getFields().stream()
                        .filter(f -> f.getController().isCanHaveValue() && !f.getController().isEmptyValue(f)).skip(1)
                        .filter(f -> fields.containsKey(f.getTemplate().getUuid()))
                        .map(EntryField::getStringValue).limit(SHOWN_VALUES)
                        .collect(Collectors.joining(" \u00b7 ")));
                values.setStyle("-fx-text-fill: #777777");
                VBox graphic = new VBox(2, name, values);
                // A group's first row carries the group's header.
                String group = EntriesGrouping.key(entry, library);
                if (group != null && (getIndex() == 0 || !group.equals(EntriesGrouping.key(getListView().getItems().get(getIndex() - 1), library)))) {
                    Label header = new Label(group);
                    header.getStyleClass().add("group-header");
                    graphic.getChildren().add(0, header);
                }
                setGraphic(graphic);
            }
        });
    }

    private void syncSelectedEntries() {
        ObservableList<Entry> items = listView.getSelectionModel().getSelectedItems();
        Entry entry = listView.getSelectionModel().getSelectedItem();
        if ((entry == null ? items.isEmpty() : items.contains(entry)) && !selectedEntries.equals(items))
            selectedEntries.setAll(items);
    }

    @Override
    public Node init(ObservableList<Entry> entries, LocalLibrary library, LibraryAccessManager accessManager) {
        this.library = library;
        listView.setItems(entries);
        return listView;
    }

    @Override
    public ReadOnlyObjectProperty<Entry> getSelectedEntry() {
        return listView.getSelectionModel().selectedItemProperty();
    }

    @Override
    public ObservableList<Entry> getSelectedEntries() {
        return selectedEntries;
    }

    @Override
    public void setVisible(boolean visible) {
        listView.setVisible(visible);
    }

    @Override
    public BooleanProperty visible() {
        return listView.visibleProperty();
    }

    @Override
    public void onChangeStatusFilter() {
        listView.getSelectionModel().clearSelection();
    }

    /**
     * The index of the first row shown, or null before the list is laid out.
     */
    @Override
    public Object onSaveState() {
        VirtualFlow<?> flow = (VirtualFlow<?>) listView.lookup(".virtual-flow");
        IndexedCell<?> first = flow == null ? null : flow.getFirstVisibleCell();
        return first == null ? null : first.getIndex();
    }

    @Override
    public void onRestoreState(Object state) {
        if (state != null)
            listView.scrollTo((Integer) state);
    }

    @Override
    public void onSetupFields(Map<String, FieldTemplate> fields) {
        this.fields = fields;
    }

    @Override
    public void onLoadEntries(ContextMenu contextMenu, ObservableSet<String> favorites, Map<String, FieldTemplate> fields,
                              ObservableList<EntryCommentModel3> comments) {
        listView.setContextMenu(contextMenu);
        this.favorites = favorites;
        this.fields = fields;
        listView.refresh();
    }

    @Override
    public void refresh() {
        listView.refresh();
    }

    @Override
    public void refresh(Entry entry) {
        listView.refresh();
    }

    /**
     * Adds the row to the selection and scrolls to it.
     */
    @Override
    public void select(int index, String entryUuid) {
        listView.getSelectionModel().select(index);
        listView.scrollTo(index);
    }

    @Override
    public void clearSelection() {
        listView.getSelectionModel().clearSelection();
    }

    @Override
    public void selectAll() {
        listView.getSelectionModel().selectAll();
    }
}
