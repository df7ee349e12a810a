/*
 * Turns field properties into ControlsFX PropertySheet items and lays them out in an accordion.
 * add wraps a value and a setter into an item, and build returns the collected items.
 * setupAccordion asks the template's controller for its items, puts them in a sheet under the
 * type's title, then adds the controller's extra pane if it has one, and opens the first pane.
 */
package com.ixvara.mementofx.fields.properties;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.fields.IFieldPropertiesEx;
import com.ixvara.mementofx.fields.ILibraryFieldsGetter;
import com.ixvara.resources.CommonStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.control.Accordion;
import javafx.scene.control.TitledPane;

import org.controlsfx.control.PropertySheet;

/**
 * Builds the property sheet items of a field.
 */
public class FieldPropertiesBuilder {
    /**
     * build returns this same list, not a copy, so items added afterwards also appear in it.
     */
    private final List<PropertySheet.Item> items = new ArrayList<>();

    /**
     * One property; titleKey is a string key, setter takes the edited value.
     */
    public <T> FieldPropertiesBuilder add(String titleKey, Class<T> type, T value, Consumer<T> setter) {
        items.add(new PropertySheet.Item() {
            // Each item keeps its own copy of the value, starting from value, and getValue returns
            // that copy.
            private T current = value;

            @Override
            public Class<?> getType() {
                return type;
            }

            @Override
            public String getCategory() {
                // No category is given; the sheet hides its mode switcher, so categories are not
                // shown.
                return null;
            }

            @Override
            public String getName() {
                // The title is looked up from the string key on each call.
                return CommonStrings.getString(titleKey);
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public Object getValue() {
                return current;
            }

            @Override
            public void setValue(Object newValue) {
                // type.cast throws ClassCastException if the sheet passes a value of another type;
                // the setter runs only after the cast succeeds.
                current = type.cast(newValue);
                setter.accept(current);
            }

            @Override
            public Optional<ObservableValue<?>> getObservableValue() {
                // No observable is offered, so the sheet reads the value only through getValue.
                return Optional.empty();
            }
        });
        return this;
    }

    public List<PropertySheet.Item> build() {
        return items;
    }

    /**
     * Fills accordion with the property panes of the template.
     */
    public static void setupAccordion(FieldTemplate template, Accordion accordion, ILibraryFieldsGetter fieldsGetter) {
        FieldControllerBase controller = template.getController();
        List<PropertySheet.Item> items = controller.getFieldProperties(template, fieldsGetter);
        // The type's own properties, under the type's title, then its extra pane.
        if (!items.isEmpty()) {
            PropertySheet sheet = new PropertySheet(FXCollections.observableArrayList(items));
            sheet.setModeSwitcherVisible(false);
            sheet.setSearchBoxVisible(false);
            accordion.getPanes().add(new TitledPane(CommonStrings.getString(controller.getTitle()), sheet));
        }
        if (controller instanceof IFieldPropertiesEx) {
            IFieldPropertiesEx ex = (IFieldPropertiesEx) controller;
            accordion.getPanes().add(new TitledPane(CommonStrings.getString(ex.getPropertiesExTitle()),
                    ex.createPropertiesExNode(template, fieldsGetter)));
        }
        if (!accordion.getPanes().isEmpty())
            accordion.setExpandedPane(accordion.getPanes().get(0));
    }
}
