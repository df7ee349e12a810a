package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Shows a value, or an aggregation, of the entries a link field leads to.
 */
public class LookupFieldController extends FieldControllerBase {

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

    public static class LookupFieldJsonOptions extends FieldJsonOptionBase {
        public String libraryId;
        public String fieldId;
        /**
         * An IAggrFunction code, or null.
         */
        public String function;
        /**
         * LibraryFilter.toScriptFilterJSON, or null.
         */
        public String filter;
    }
}
