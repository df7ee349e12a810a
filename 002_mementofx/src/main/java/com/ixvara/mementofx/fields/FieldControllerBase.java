package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.ui.table.FieldTableColumn;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.controlsfx.control.PropertySheet;

/**
 * The base of every field type.
 */
public abstract class FieldControllerBase {

    /**
     * The type code, e.g. "ft_button".
     */
    public abstract String getCode();

    /**
     * A string key naming the type.
     */
    public abstract String getTitle();

    public abstract String getStringValue(EntryField field);

    public abstract Node createCardView(EntryField field, Pane parent);

    public abstract Node createCardEdit(EntryField field, Pane parent);

    public boolean isEmptyValue(EntryField field) {
        throw new UnsupportedOperationException();
    }

    public boolean isVisible(EntryField field) {
        throw new UnsupportedOperationException();
    }

    public FieldTitlePosition getViewFieldTitlePosition(EntryField field) {
        return FieldTitlePosition.LEFT;
    }

    public int compare(EntryField field1, EntryField field2) {
        throw new UnsupportedOperationException();
    }

    public boolean isSorted() {
        return true;
    }

    public boolean isGrouped() {
        return true;
    }

    public FieldUsage[] listRoles() {
        throw new UnsupportedOperationException();
    }

    public boolean isCanHaveValue() {
        return true;
    }

    public boolean isSupportBulkEdit() {
        return true;
    }

    public boolean isSupportInnerExportValueFrom(FieldControllerBase type) {
        throw new UnsupportedOperationException();
    }

    public boolean isCanBeUnique() {
        return true;
    }

    public boolean isCanBeReadonly() {
        return true;
    }

    public Class<? extends FieldJsonOptionBase> getJsonOptionsClass() {
        return FieldJsonOptionBase.class;
    }

    /**
     * The template's options, of getJsonOptionsClass.
     */
    public FieldJsonOptionBase getJsonOptions(FieldTemplate template) {
        throw new UnsupportedOperationException();
    }

    public void saveJsonOptions(FieldTemplate template, FieldJsonOptionBase options) {
        throw new UnsupportedOperationException();
    }

    public List<PropertySheet.Item> getFieldProperties(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        throw new UnsupportedOperationException();
    }

    public FieldTableColumn<?> createTableColumn(FieldTemplate field, LocalLibrary currentLibrary) {
        throw new UnsupportedOperationException();
    }

    /**
     * The builder of the entry editor that eventSource is in, or null when it is in none.
     */
    public EntryLayoutBuilder getEditEntryLayoutBuilder(Node eventSource) {
        throw new UnsupportedOperationException();
    }
}
