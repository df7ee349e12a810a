/*
 * A dialog that edits a LibraryFilter in place: its name, the use-as-tab flag, and a list of
 * condition rows. Each row picks a value field, an operator and a value editor. Changing a row's
 * field resets its operator to EQUALS and swaps in a ComboBox of items for choice fields or a
 * TextField otherwise. On OK the filter's conditions are rebuilt from the rows and the same filter
 * object is returned; Cancel returns null.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.fields.ChoiceFieldControllerBase;
import com.ixvara.mementofx.utils.TextUtils;
import com.ixvara.resources.CommonStrings;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Creates or edits a saved filter: its name, whether it is a tab, and its conditions, each on a field
 * with the operators and value editor of the field's type.
 */
public class FilterDialog extends Dialog<LibraryFilter> {
    /**
     * The operators offered, in menu order; choice fields get all but CONTAINS.
     */
    static final List<String> OPERATORS = List.of(LibraryFilter.Condition.EQUALS, LibraryFilter.Condition.NOT_EQUALS,
            LibraryFilter.Condition.CONTAINS, LibraryFilter.Condition.EMPTY, LibraryFilter.Condition.NOT_EMPTY);

    private final VBox conditions = new VBox(5);
    private final List<FieldTemplate> fields;

    public FilterDialog(LibraryFilter filter, Map<String, FieldTemplate> fields) {
        // Only fields that can hold a value, sorted, and in this order in every row's field menu.
        this.fields = fields.values().stream().filter(f -> f.getController().isCanHaveValue()).sorted().collect(Collectors.toList());
        // A filter without a name counts as new, so the title key is chosen by that.
        setTitle(CommonStrings.getString(filter.getName() == null ? "new_filter" : "filter.edit"));
        TextField name = new TextField(filter.getName());
        name.setId("filterName");
        name.setPromptText(CommonStrings.getString("filter.name"));
        CheckBox useAsTab = new CheckBox(CommonStrings.getString("filter.use_as_tab"));
        useAsTab.setId("filterUseAsTab");
        useAsTab.setSelected(filter.isUseAsTab());
        Button add = new Button(CommonStrings.getString("filter.add_condition"));
        add.setId("addCondition");
        add.setOnAction(event -> addCondition(null));
        // Rows start on the first field, so adding one is disabled when there are no fields.
        add.setDisable(this.fields.isEmpty());
        filter.getConditions().forEach(this::addCondition);

        getDialogPane().setContent(new VBox(10, name, useAsTab, conditions, add));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // The binding keeps OK disabled while the name is empty, so a saved filter always has a
        // name.
        getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(Bindings.isEmpty(name.textProperty()));
        setResultConverter(button -> {
            if(button != ButtonType.OK)
                return null;
            filter.setName(name.getText());
            filter.setUseAsTab(useAsTab.isSelected());
            // The old conditions are replaced by the rows in display order. Rows with no field or
            // operator are skipped, and so is a row whose field has been removed.
            filter.getConditions().clear();
            conditions.getChildren().forEach(row -> {
                LibraryFilter.Condition c = ((ConditionRow) row).getCondition();
                if(c != null)
                    filter.getConditions().add(c);
            });
            return filter;
        });
    }

    private void addCondition(LibraryFilter.Condition condition) {
        ConditionRow row = new ConditionRow();
        if(condition != null) {
            // With no field of that uuid, the row keeps the first field.
            fields.stream().filter(f -> f.getUuid().equals(condition.getField())).findFirst().ifPresent(row.field::setValue);
            // Must follow the field, because choosing the field resets the operator to EQUALS and
            // replaces the value editor.
            row.operator.setValue(condition.getOperator());
            // Goes into the editor built for the restored field; a choice value not among the
            // items still becomes the ComboBox value.
            row.setValue(condition.getValue());
        }
        conditions.getChildren().add(row);
    }

    /**
     * One condition: field, operator and value. A choice field's value is one of its items; the others are text.
     */
    private class ConditionRow extends HBox {
        final ComboBox<FieldTemplate> field = new ComboBox<>();
        final ComboBox<String> operator = new ComboBox<>();
        private Node value = new TextField();

        ConditionRow() {
            super(5);
            getStyleClass().add("filter-condition");
            field.getItems().setAll(fields);
            field.setConverter(TextUtils.creteStringConverter(f -> f != null ? f.getTitle() : ""));
            // EQUALS and NOT_EQUALS have their own key suffixes; any other operator uses its own
            // string as the suffix of "filter.operator.".
            operator.setConverter(TextUtils.creteStringConverter(o -> o == null ? "" : CommonStrings.getString("filter.operator."
                    + (o.equals(LibraryFilter.Condition.EQUALS) ? "equals" : o.equals(LibraryFilter.Condition.NOT_EQUALS) ? "not_equals" : o))));
            // Added before the first field is set, so that setting it runs onField and builds the
            // operator list and editor.
            field.valueProperty().addListener((observable, oldValue, newValue) -> onField(newValue));
            Button remove = new Button("\u2212");
            // Removing the row from the list is enough; the result converter reads only the rows
            // that remain.
            remove.setOnAction(event -> conditions.getChildren().remove(this));
            // Fails on an empty field list; the disabled add button avoids that for new rows.
            field.setValue(fields.get(0));
            // Runs after onField, so the value added here is the editor for the first field, not
            // the initial TextField.
            getChildren().setAll(field, operator, value, remove);
        }

        private void onField(FieldTemplate f) {
            boolean choice = f.getController() instanceof ChoiceFieldControllerBase;
            // Choice values are compared whole, so "contains" is left out.
            operator.getItems().setAll(OPERATORS.stream().filter(o -> !choice || !o.equals(LibraryFilter.Condition.CONTAINS))
                    .collect(Collectors.toList()));
            operator.setValue(LibraryFilter.Condition.EQUALS);
            Node editor;
            if(choice) {
                ComboBox<String> items = new ComboBox<>();
                // The ComboBox offers the field's own items, taken from its JSON options.
                items.getItems().setAll(((ChoiceFieldControllerBase.ChoiceJsonOptions) f.getController().getJsonOptions(f)).items);
                editor = items;
            }
            else
                editor = new TextField();
            // EMPTY and NOT_EMPTY need no value, so the editor is disabled for them; its text is
            // still saved.
            editor.disableProperty().bind(operator.valueProperty().isEqualTo(LibraryFilter.Condition.EMPTY)
                    .or(operator.valueProperty().isEqualTo(LibraryFilter.Condition.NOT_EMPTY)));
            // Swaps the editor in place while the row is shown; during construction the row has no
            // children yet, so only value changes.
            if(getChildren().contains(value))
                getChildren().set(getChildren().indexOf(value), editor);
            value = editor;
        }

        @SuppressWarnings("unchecked")
        void setValue(String text) {
            // Any value that is not a TextField is taken to be the choice ComboBox.
            if(value instanceof TextField)
                ((TextField) value).setText(text);
            else
                ((ComboBox<String>) value).setValue(text);
        }

        @SuppressWarnings("unchecked")
        LibraryFilter.Condition getCondition() {
            // A row without a field or an operator gives no condition and is dropped on OK.
            if(field.getValue() == null || operator.getValue() == null)
                return null;
            String text = value instanceof TextField ? ((TextField) value).getText() : ((ComboBox<String>) value).getValue();
            return new LibraryFilter.Condition(field.getValue().getUuid(), operator.getValue(), text);
        }
    }
}
