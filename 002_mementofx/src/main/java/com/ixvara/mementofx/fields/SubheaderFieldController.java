/*
 * Marks the start of a group of fields: it stores no value, shows no title of its own, and gives a
 * titled pane for both view and edit, with no table column and no sorting or grouping.
 */
package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.ui.table.FieldTableColumn;

import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * A subheader; the fields after it are grouped under it. It holds no value.
 */
public class SubheaderFieldController extends FieldControllerBase {

    @Override
    public String getCode() {
        return "ft_subheader";
    }

    @Override
    public String getTitle() {
        return "field.type.subheader";
    }

    @Override
    public String getStringValue(EntryField field) {
        return "";
    }

    @Override
    public boolean isEmptyValue(EntryField field) {
        // It is reported as non-empty even though it holds nothing, so it is not treated as an
        // empty field.
        return false;
    }

    @Override
    public FieldTitlePosition getViewFieldTitlePosition(EntryField field) {
        return FieldTitlePosition.NONE;
    }

    /**
     * The entry page puts the following fields into the pane's content.
     */
    @Override
    public Node createCardView(EntryField field, Pane parent) {
        // The VBox, with spacing 10, starts empty and receives the grouped fields later.
        return new TitledPane(field.getTemplate().getTitle(), new VBox(10));
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        // Editing shows the same pane, since there is nothing to edit.
        return createCardView(field, parent);
    }

    @Override
    public boolean isCanHaveValue() {
        return false;
    }

    /**
     * A subheader makes no table column.
     */
    @Override
    public FieldTableColumn<?> createTableColumn(FieldTemplate field, LocalLibrary currentLibrary) {
        // Callers get null here and must allow for it.
        return null;
    }

    @Override
    public boolean isSupportBulkEdit() {
        return false;
    }

    @Override
    public boolean isSorted() {
        // There is no value to sort or group by.
        return false;
    }

    @Override
    public boolean isGrouped() {
        return false;
    }
}
