package com.ixvara.mementofx.ui;

import com.ixvara.mementofx.controllers.EntryActionToolbarController;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.fields.FieldTitlePosition;
import com.ixvara.mementofx.history.EntryRevision;

import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Builds the entry card, for viewing or editing.
 */
public class EntryLayoutBuilder {
    private final LocalLibrary library;
    private final IEntryFieldBuilder fieldBuilder;
    private final Runnable onRefresh;
    private final String layoutOptionKey;

    /**
     * layoutOptionKey names the library option that keeps the chosen layout.
     */
    public EntryLayoutBuilder(LocalLibrary library, IEntryFieldBuilder fieldBuilder, Runnable onRefresh, String layoutOptionKey) {
        this.library = library;
        this.fieldBuilder = fieldBuilder;
        this.onRefresh = onRefresh;
        this.layoutOptionKey = layoutOptionKey;
    }

    public boolean isEditable() {
        throw new UnsupportedOperationException();
    }

    /**
     * Shows a value written from outside the editor, e.g. by a script.
     */
    public void updateFieldValue(EntryField field) {
        throw new UnsupportedOperationException();
    }

    public void setActionToolbarController(EntryActionToolbarController controller) {
        throw new UnsupportedOperationException();
    }

    public Node build(EntryRevision revision) {
        throw new UnsupportedOperationException();
    }

    /**
     * Shows entry in container; null clears it.
     */
    public void showEntry(Pane container, Entry entry) {
        throw new UnsupportedOperationException();
    }

    /**
     * A field type that wires its card node itself, e.g. a button's click.
     */
    public interface IEntryFieldCardSupervisor {
        void supervisorEntryFieldView(Pane editPane, Node card, EntryField entryField, Supplier<Entry> getCurrentEntry);
    }

    /**
     * Makes the value node of each field.
     */
    public interface IEntryFieldBuilder {
        boolean iBuildField(EntryField field);

        Node createField(FieldControllerBase controller, EntryField field, Pane parent);

        FieldTitlePosition getTitlePosition(FieldControllerBase controller, EntryField field);

        boolean isShowRequiredMark();
    }

    public static class ViewEntryFieldBuilder implements IEntryFieldBuilder {

        @Override
        public boolean iBuildField(EntryField field) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Node createField(FieldControllerBase controller, EntryField field, Pane parent) {
            throw new UnsupportedOperationException();
        }

        @Override
        public FieldTitlePosition getTitlePosition(FieldControllerBase controller, EntryField field) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isShowRequiredMark() {
            throw new UnsupportedOperationException();
        }
    }
}
