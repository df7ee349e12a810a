package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Shows a value, or an aggregation, of the entries a link field leads to. The value is not typed
 * in: the editor shows it as the card does.
 */
public class LookupFieldController extends FieldControllerBase {

    @Override
    public String getCode() {
        return "ft_lookup";
    }

    @Override
    public String getTitle() {
        return "field.type.lookup";
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        return createCardView(field, parent);
    }

    @Override
    public boolean isCanHaveValue() {
        return false;
    }

    @Override
    public boolean isSupportBulkEdit() {
        return false;
    }

    @Override
    public Class<? extends FieldJsonOptionBase> getJsonOptionsClass() {
        return LookupFieldJsonOptions.class;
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
