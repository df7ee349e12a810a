/*
 * Declares what the library screen needs from any entries view. init takes the observable entries
 * with the library and access manager and returns the Node to place on screen. The on… methods
 * pass in field setups, loaded entries, status changes and saved state. Selection is read back
 * through getSelectedEntry and getSelectedEntries and driven through select, clearSelection and
 * selectAll.
 */
package com.ixvara.mementofx.controllers.library;

import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;

/**
 * The entries of a library as a list, table, calendar or map.
 */
public interface IEntriesView {

    Node init(ObservableList<Entry> entries, LocalLibrary library, LibraryAccessManager accessManager);

    ReadOnlyObjectProperty<Entry> getSelectedEntry();

    ObservableList<Entry> getSelectedEntries();

    void setVisible(boolean visible);

    BooleanProperty visible();

    void onChangeStatusFilter();

    /**
     * Scroll or selection state to give back to onRestoreState after a reload.
     */
    Object onSaveState();

    /**
     * Receives the object that onSaveState returned; what it holds is up to the view.
     */
    void onRestoreState(Object state);

    void onSetupFields(Map<String, FieldTemplate> fields);

    void onLoadEntries(ContextMenu contextMenu, ObservableSet<String> favorites, Map<String, FieldTemplate> fields,
                       ObservableList<EntryCommentModel3> comments);

    void refresh();

    void refresh(Entry entry);

    void select(int index, String entryUuid);

    void clearSelection();

    void selectAll();
}
