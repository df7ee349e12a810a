/*
 * Offers a choice of sortable field, a direction and a manual-order switch, preset from existing
 * SortOptions. On OK the controls are turned back into a new SortOptions. Checking the manual box
 * disables the other controls but keeps their values, which are still returned.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.SortOptions;
import com.ixvara.mementofx.utils.TextUtils;
import com.ixvara.resources.CommonStrings;

import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Chooses the sort order: a field (none = modification time) and a direction, or by hand.
 */
public class SortDialog extends Dialog<SortOptions> {
    private final ComboBox<FieldTemplate> field = new ComboBox<>();
    private final RadioButton ascending = new RadioButton(CommonStrings.getString("sort.ascending"));
    private final CheckBox manually = new CheckBox(CommonStrings.getString("sort.manually"));

    public SortDialog(Map<String, FieldTemplate> fields, SortOptions options) {
        setTitle(CommonStrings.getString("sort"));
        field.setId("sortField");
        // The null item stands for sorting by modification time; the converter below shows it
        // under the sort.modified text.
        field.getItems().add(null);
        // Only fields whose type controller reports isSorted are offered, in FieldTemplate's own
        // order.
        field.getItems().addAll(fields.values().stream().filter(f -> f.getController().isSorted()).sorted().collect(Collectors.toList()));
        field.setConverter(TextUtils.creteStringConverter(f -> f != null ? f.getTitle() : CommonStrings.getString("sort.modified")));
        // options holds a field uuid. A uuid not found in fields yields null, which is the
        // modification-time item.
        field.setValue(options.getField() != null ? fields.get(options.getField()) : null);
        RadioButton descending = new RadioButton(CommonStrings.getString("sort.descending"));
        // Grouping the two buttons makes selecting one direction deselect the other.
        ToggleGroup direction = new ToggleGroup();
        ascending.setId("sortAscending");
        ascending.setToggleGroup(direction);
        descending.setToggleGroup(direction);
        (options.isAscending() ? ascending : descending).setSelected(true);
        manually.setId("sortManually");
        manually.setSelected(options.isSortManually());
        field.disableProperty().bind(manually.selectedProperty());
        ascending.disableProperty().bind(manually.selectedProperty());
        descending.disableProperty().bind(manually.selectedProperty());

        getDialogPane().setContent(new VBox(10, field, new HBox(10, ascending, descending), manually));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        setResultConverter(button -> button == ButtonType.OK ? getSortOptions() : null);
    }

    public SortOptions getSortOptions() {
        // The field is stored as its uuid, or as null for modification time. Example: field Title,
        // descending and manual checked gives (Title's uuid, false, true).
        return new SortOptions(field.getValue() != null ? field.getValue().getUuid() : null, ascending.isSelected(), manually.isSelected());
    }
}
