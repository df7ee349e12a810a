/*
 * Offers the template's choice items in a ChoiceBox and stores the picked text as the field's
 * value.
 */
package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.search.IIndexField;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.Pane;

import org.apache.commons.lang3.StringUtils;

/**
 * One value out of the field's choice list; the value is that text.
 */
public class SingleChoiceFieldController extends ChoiceFieldControllerBase implements IIndexField {

    @Override
    public String getCode() {
        return "ft_choice";
    }

    @Override
    public String getTitle() {
        return "field.type.choice";
    }

    /**
     * The first, empty item clears the value.
     */
    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        ChoiceBox<String> choice = new ChoiceBox<>();
        // The blank first item lets the user clear the field; the template's items follow it in
        // their stored order.
        choice.getItems().add("");
        choice.getItems().addAll(getOptions(field.getTemplate()).items);
        choice.setValue(getStringValue(field));
        choice.valueProperty().addListener((observable, oldValue, newValue) ->
                field.setValue(StringUtils.isEmpty(newValue) ? null : newValue));
        return choice;
    }
}
