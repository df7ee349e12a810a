package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * A link to entries of another library.
 */
public class LinkToEntryFieldController extends FieldControllerBase {

    @Override
    public String getCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getStringValue(EntryField field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Node createCardView(EntryField field, Pane parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        throw new UnsupportedOperationException();
    }

    /**
     * The uuid of the library the field links to.
     */
    public static String getSlaveLibraryUUID(FieldTemplate template) {
        throw new UnsupportedOperationException();
    }

    /**
     * Refreshes the link values shown for currentEntry after another entry changed.
     */
    public static void processOnChangeEntryEvent(ChangeEntryEvent event, Entry currentEntry, EntryLayoutBuilder builder) {
        throw new UnsupportedOperationException();
    }
}
