/*
 * Shows entries in a TableView whose columns are rebuilt from the field templates on each field
 * setup, and lets rows be reordered by drag and drop. A drag carries the source row index as a
 * string. A drop removes that entry, inserts it at the target row, selects it and posts a
 * ChangeEntryOrderEvent with the old and new index.
 */
package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.events.ChangeEntryOrderEvent;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.TransferMode;

/**
 * The entries as a table: a column per visible field whose type makes one.
 */
public class EntriesTableView extends EntriesViewBase {

    public EntriesTableView() {
        this(new TableView<>());
    }

    private EntriesTableView(TableView<Entry> table) {
        super(table, table.getSelectionModel());
        // Columns are fitted to the table width instead of adding a horizontal scroll.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // While the library is sorted by hand, a row dragged onto another takes its place.
        table.setRowFactory(t -> {
            TableRow<Entry> row = new TableRow<>();
            row.setOnDragDetected(event -> {
                // No drag starts on an empty row, when the library is not sorted by hand, or when
                // the user may not edit any entry.
                if (row.isEmpty() || !library.getSortOptions().isSortManually() || !accessManager.canEditAny().get())
                    return;
                ClipboardContent content = new ClipboardContent();
                content.putString(Integer.toString(row.getIndex()));
                row.startDragAndDrop(TransferMode.MOVE).setContent(content);
                event.consume();
            });
            row.setOnDragOver(event -> {
                // Only drags from rows of this table are accepted, so the dragboard string is a
                // row index set by the drag-detected handler above.
                if (event.getGestureSource() instanceof TableRow && ((TableRow<?>) event.getGestureSource()).getTableView() == table)
                    event.acceptTransferModes(TransferMode.MOVE);
            });
            row.setOnDragDropped(event -> {
                int from = Integer.parseInt(event.getDragboard().getString());
                // A drop on an empty row moves the entry to the last place. Example: with rows A B
                // C D E, dragging row 1 onto row 3 removes B, giving A C D E, then inserts it at
                // 3, giving A C D B E.
                int to = row.isEmpty() ? table.getItems().size() - 1 : row.getIndex();
                Entry entry = table.getItems().remove(from);
                table.getItems().add(to, entry);
                table.getSelectionModel().clearAndSelect(to);
                // now() delivers the event synchronously, before the drop is marked complete.
                MementoApp.app.getEventBus().post(new ChangeEntryOrderEvent(entry, from, to)).now();
                event.setDropCompleted(true);
            });
            return row;
        });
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
        // Columns come from the visible templates in their natural order; a template whose
        // controller returns null from createTableColumn gets no column.
        table().getColumns().setAll(fields.values().stream()
                .filter(accessManager::isFieldVisible).sorted()
                .map(f -> f.getController().createTableColumn(f, library)).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    @Override
    public void refresh() {
        table().refresh();
    }
}
