package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * A location field.
 */
public class MapFieldController extends FieldControllerBase {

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
}
