/*
 * Base for the entry views. It holds the control that shows entries, that control's selection
 * model set to multiple selection, and a separate list of selected entries kept in step with it.
 * init stores the library and access manager, hands the entries to the subclass through setItems
 * and returns the control, which starts hidden until setVisible shows it. onSetupFields and
 * onLoadEntries replace the field map and favorites that subclasses read when they draw rows, and
 * refresh redraws them. select finds a row by uuid because subclasses may order rows differently
 * from the loaded entries.
 */
package com.ixvara.mementofx.controllers.library;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;

/**
 * What the list, table, calendar and map views share: a control showing the entries in its own order, its
 * selection, and the row found by entry uuid.
 */
public abstract class EntriesViewBase implements IEntriesView {
    protected final Control control;
    private final MultipleSelectionModel<Entry> selection;
    /**
     * A copy of the control's selection, updated only by syncSelectedEntries.
     */
    private final ObservableList<Entry> selectedEntries = FXCollections.observableArrayList();
    protected LocalLibrary library;
    protected LibraryAccessManager accessManager;
    /**
     * Empty until onSetupFields or onLoadEntries supplies the templates by uuid.
     */
    protected Map<String, FieldTemplate> fields = Collections.emptyMap();
    protected Set<String> favorites = Collections.emptySet();

    protected EntriesViewBase(Control control, MultipleSelectionModel<Entry> selection) {
        this.control = control;
        this.selection = selection;
        selection.setSelectionMode(SelectionMode.MULTIPLE);
        // The control changes its selected items before its selected item; the selected entries
        // follow only once both agree, so their listeners see the new selected entry.
        selection.getSelectedItems().addListener((ListChangeListener<Entry>) change -> syncSelectedEntries());
        selection.selectedItemProperty().addListener((observable, oldValue, newValue) -> syncSelectedEntries());
        // Hidden until the owner calls setVisible.
        control.setVisible(false);
    }

    private void syncSelectedEntries() {
        ObservableList<Entry> items = selection.getSelectedItems();
        Entry entry = selection.getSelectedItem();
        // The copy is updated only when the selected item is null and the items are empty, or when
        // the items contain the selected item. This skips the in-between state after only one of
        // the two has changed. The equals check skips updates that would leave the list as it is.
        if ((entry == null ? items.isEmpty() : items.contains(entry)) && !selectedEntries.equals(items))
            selectedEntries.setAll(items);
    }

    /**
     * Shows entries; the rows may be in another order than entries.
     */
    protected abstract void setItems(ObservableList<Entry> entries);

    protected abstract ObservableList<Entry> getItems();

    @Override
    public Node init(ObservableList<Entry> entries, LocalLibrary library, LibraryAccessManager accessManager) {
        this.library = library;
        this.accessManager = accessManager;
        setItems(entries);
        return control;
    }

    @Override
    public ReadOnlyObjectProperty<Entry> getSelectedEntry() {
        return selection.selectedItemProperty();
    }

    @Override
    public ObservableList<Entry> getSelectedEntries() {
        return selectedEntries;
    }

    @Override
    public void setVisible(boolean visible) {
        control.setVisible(visible);
    }

    @Override
    public BooleanProperty visible() {
        return control.visibleProperty();
    }

    @Override
    public void onChangeStatusFilter() {
        // Whenever the status filter changes, the selection is cleared.
        selection.clearSelection();
    }

    @Override
    public Object onSaveState() {
        // No state by default; a subclass that restores a scroll position overrides both this and
        // onRestoreState.
        return null;
    }

    @Override
    public void onRestoreState(Object state) {
    }

    @Override
    public void onSetupFields(Map<String, FieldTemplate> fields) {
        this.fields = fields;
    }

    @Override
    public void onLoadEntries(ContextMenu contextMenu, ObservableSet<String> favorites, Map<String, FieldTemplate> fields,
                              ObservableList<EntryCommentModel3> comments) {
        // The context menu, favorites and fields are replaced together, and the rows are then
        // redrawn so the cells read the new values.
        control.setContextMenu(contextMenu);
        this.favorites = favorites;
        this.fields = fields;
        refresh();
    }

    @Override
    public void refresh(Entry entry) {
        // The whole view is redrawn; the given entry is not used here.
        refresh();
    }

    /**
     * Adds the entry's row to the selection; index is its place in the loaded entries, so the row is
     * found by uuid.
     */
    @Override
    public void select(int index, String entryUuid) {
        // A linear search by uuid; an unknown uuid leaves the selection unchanged, and index is
        // ignored.
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getUUID().equals(entryUuid)) {
                selection.select(i);
                return;
            }
        }
    }

    @Override
    public void clearSelection() {
        selection.clearSelection();
    }

    @Override
    public void selectAll() {
        // In multiple selection mode this selects every row.
        selection.selectAll();
    }
}
