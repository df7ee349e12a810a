package com.ixvara.mementofx.fields.properties;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.dialogs.FilterDialog;
import com.ixvara.resources.CommonStrings;

import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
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

        /**
         * Shows the filter's name; a button edits it in the filter dialog, another one clears it.
         */
        public FilterChoiceEditor(Map<String, FieldTemplate> fields, boolean clearable) {
            super(5);
            setAlignment(Pos.CENTER_LEFT);
            Label name = new Label();
            name.textProperty().bind(Bindings.createStringBinding(() -> filterProperty.get() != null
                    ? filterProperty.get().getName() : CommonStrings.getString("none"), filterProperty));
            Button edit = new Button("\u2026");
            edit.setOnAction(event -> new FilterDialog(filterProperty.get() != null ? filterProperty.get() : LibraryFilter.create(), fields)
                    .showAndWait().ifPresent(filter -> {
                        // The dialog edits the filter in place; clearing first makes the same filter count as a change.
                        filterProperty.set(null);
                        filterProperty.set(filter);
                    }));
            Button clear = new Button("\u00d7");
            clear.setVisible(clearable);
            clear.managedProperty().bind(clear.visibleProperty());
            clear.setOnAction(event -> filterProperty.set(null));
            getChildren().addAll(name, edit, clear);
        }

        public LibraryFilter getFilterProperty() {
            return filterProperty.get();
        }

        public ObjectProperty<LibraryFilter> filterPropertyProperty() {
            return filterProperty;
        }
    }
}
