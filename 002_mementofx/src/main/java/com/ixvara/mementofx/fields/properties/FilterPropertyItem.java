package com.ixvara.mementofx.fields.properties;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;

import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.HBox;

/**
 * A filter as a field property.
 */
public class FilterPropertyItem {

    /**
     * Chooses or edits a filter over the given fields.
     */
    public static class FilterChoiceEditor extends HBox {
        private final ObjectProperty<LibraryFilter> filterProperty = new SimpleObjectProperty<>();

        public FilterChoiceEditor(Map<String, FieldTemplate> fields, boolean clearable) {
            throw new UnsupportedOperationException();
        }

        public LibraryFilter getFilterProperty() {
            return filterProperty.get();
        }

        public ObjectProperty<LibraryFilter> filterPropertyProperty() {
            return filterProperty;
        }
    }
}
