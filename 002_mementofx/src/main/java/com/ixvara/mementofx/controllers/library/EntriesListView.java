package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;

import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Label;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.layout.VBox;

/**
 * The entries as a list: each row shows the entry's name and the values of its next fields.
 */
public class EntriesListView extends EntriesListViewBase {
    private static final int SHOWN_VALUES = 3;

    @Override
    protected Node rowGraphic(Entry entry, Entry previous) {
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
        if (group != null && (previous == null || !group.equals(EntriesGrouping.key(previous, library)))) {
            Label header = new Label(group);
            header.getStyleClass().add("group-header");
            graphic.getChildren().add(0, header);
        }
        return graphic;
    }

    /**
     * The index of the first row shown, or null before the list is laid out.
     */
    @Override
    public Object onSaveState() {
        VirtualFlow<?> flow = (VirtualFlow<?>) control.lookup(".virtual-flow");
        IndexedCell<?> first = flow == null ? null : flow.getFirstVisibleCell();
        return first == null ? null : first.getIndex();
    }

    @Override
    public void onRestoreState(Object state) {
        if (state != null)
            list().scrollTo((Integer) state);
    }

    /**
     * Adds the row to the selection and scrolls to it.
     */
    @Override
    public void select(int index, String entryUuid) {
        list().getSelectionModel().select(index);
        list().scrollTo(index);
    }
}
