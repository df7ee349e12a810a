package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.ui.table.FieldTableColumn;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.PropertySheet;

/**
 * The base of every field type. The defaults treat the value as text: a label on the card, a text
 * field in the editor.
 */
public abstract class FieldControllerBase {
    private static final Map<String, FieldControllerBase> CONTROLLERS = Stream.of(new ButtonFieldController(),
            new DateTimeFieldController(), new SingleChoiceFieldController(), new UserFieldController(),
            new MapFieldController(), new SubheaderFieldController(), new LinkToEntryFieldController(),
            new LookupFieldController())
            .collect(Collectors.toMap(FieldControllerBase::getCode, Function.identity()));

    /**
     * The shared controller of a type code, or null for an unknown code.
     */
    public static FieldControllerBase byCode(String code) {
        return CONTROLLERS.get(code);
    }

    /**
     * The type code, e.g. "ft_button".
     */
    public abstract String getCode();

    /**
     * A string key naming the type.
     */
    public abstract String getTitle();

    public String getStringValue(EntryField field) {
        return Objects.toString(field.getValue(), "");
    }

    public Node createCardView(EntryField field, Pane parent) {
        Label label = new Label(getStringValue(field));
        label.setWrapText(true);
        return label;
    }

    public Node createCardEdit(EntryField field, Pane parent) {
        TextField text = new TextField(getStringValue(field));
        text.textProperty().addListener((observable, oldValue, newValue) ->
                field.setValue(StringUtils.isEmpty(newValue) ? null : newValue));
        return text;
    }

    public boolean isEmptyValue(EntryField field) {
        return StringUtils.isEmpty(getStringValue(field));
    }

    public boolean isVisible(EntryField field) {
        return true;
    }

    public FieldTitlePosition getViewFieldTitlePosition(EntryField field) {
        return FieldTitlePosition.LEFT;
    }

    public int compare(EntryField field1, EntryField field2) {
        return StringUtils.compareIgnoreCase(getStringValue(field1), getStringValue(field2));
    }

    public boolean isSorted() {
        return true;
    }

    public boolean isGrouped() {
        return true;
    }

    public FieldUsage[] listRoles() {
        return new FieldUsage[0];
    }

    public boolean isCanHaveValue() {
        return true;
    }

    public boolean isSupportBulkEdit() {
        return true;
    }

    public boolean isSupportInnerExportValueFrom(FieldControllerBase type) {
        // A value can be taken over from a field of the same type.
        return getCode().equals(type.getCode());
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
     * The template's options, of getJsonOptionsClass; a new one with its defaults if none are stored.
     */
    public FieldJsonOptionBase getJsonOptions(FieldTemplate template) {
        return ModelUtils.gson.fromJson(StringUtils.defaultIfEmpty(template.getJsonOptions(), "{}"), getJsonOptionsClass());
    }

    public void saveJsonOptions(FieldTemplate template, FieldJsonOptionBase options) {
        template.setJsonOptions(ModelUtils.gson.toJson(options));
    }

    public List<PropertySheet.Item> getFieldProperties(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        return new FieldPropertiesBuilder().build();
    }

    /**
     * A column of the field's text values; null for a type that makes no column.
     */
    public FieldTableColumn<?> createTableColumn(FieldTemplate field, LocalLibrary currentLibrary) {
        FieldTableColumn<String> column = new FieldTableColumn<>(field);
        column.setCellValueFactory(cell -> new SimpleStringProperty(cell.getValue().getFields().stream()
                .filter(f -> f.getTemplate().getUuid().equals(field.getUuid()))
                .map(this::getStringValue).findFirst().orElse("")));
        return column;
    }

    /**
     * The builder of the entry card that eventSource is in, or null when it is in none.
     */
    public EntryLayoutBuilder getEditEntryLayoutBuilder(Node eventSource) {
        for (Node node = eventSource; node != null; node = node.getParent()) {
            if (node.getProperties().get(EntryLayoutBuilder.class) instanceof EntryLayoutBuilder)
                return (EntryLayoutBuilder) node.getProperties().get(EntryLayoutBuilder.class);
        }
        return null;
    }
}
