package com.ixvara.mementofx.fields.properties;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.fields.ILibraryFieldsGetter;

import java.util.List;
import java.util.function.Consumer;

import javafx.scene.control.Accordion;

import org.controlsfx.control.PropertySheet;

/**
 * Builds the property sheet items of a field.
 */
public class FieldPropertiesBuilder {

    /**
     * One property; titleKey is a string key, setter takes the edited value.
     */
    public <T> FieldPropertiesBuilder add(String titleKey, Class<T> type, T value, Consumer<T> setter) {
        throw new UnsupportedOperationException();
    }

    public List<PropertySheet.Item> build() {
        throw new UnsupportedOperationException();
    }

    /**
     * Fills accordion with the property panes of the template.
     */
    public static void setupAccordion(FieldTemplate template, Accordion accordion, ILibraryFieldsGetter fieldsGetter) {
        throw new UnsupportedOperationException();
    }
}
