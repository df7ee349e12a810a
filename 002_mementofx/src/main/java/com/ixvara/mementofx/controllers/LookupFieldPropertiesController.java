/*
 * Edits the options of a lookup field: the user picks a related library, one of its value-holding
 * fields, an aggregation function and a filter, and every change is written back through the
 * template's controller. `initialize` runs first and wires converters and disable bindings. `init`
 * then fills the choice boxes from saved options and only afterwards attaches listeners, so
 * restoring the saved state does not trigger saves. Each later change cascades: a new library
 * resets the fields, the filter and the aggregation, and a new field resets the aggregation.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.utils.ITitledObject;
import com.ixvara.mementofx.aggr.AggrBuilder;
import com.ixvara.mementofx.aggr.functions.IAggrFunction;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.ILibraryFieldsGetter;
import com.ixvara.mementofx.fields.LinkToEntryFieldController;
import com.ixvara.mementofx.fields.LookupFieldController;
import com.ixvara.mementofx.fields.properties.FilterPropertyItem;
import com.ixvara.mementofx.utils.TitledObjectStringConverter;
import com.ixvara.resources.CommonStrings;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.fxml.Initializable;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.apache.commons.lang3.StringUtils;

public class LookupFieldPropertiesController extends GridPane  implements Initializable {
    private FieldTemplate template;

    public ChoiceBox<LocalLibrary>     library;
    public ChoiceBox<FieldTemplate>    field;
    public ChoiceBox<LookupFunctionItem> aggregation;
    public Pane                        filterPane;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        library.setConverter(new TitledObjectStringConverter<LocalLibrary>());
        field.setConverter(new TitledObjectStringConverter<FieldTemplate>());
        // The field box stays disabled while it has no items, e.g. before any library is selected
        // or when that library has no value-holding fields.
        field.disableProperty().bind(Bindings.isEmpty(field.getItems()));
        aggregation.setConverter(new TitledObjectStringConverter<LookupFunctionItem>());
        aggregation.disableProperty().bind(Bindings.isEmpty(aggregation.getItems()));
    }

    /**
     * Copies the current selections into the template's JSON options, using null for anything not
     * selected. The filter is read from the first child of `filterPane`, which `createFilterNode`
     * always sets to a `FilterChoiceEditor` or leaves empty.
     */
    private void save(){
        LookupFieldController.LookupFieldJsonOptions options = (LookupFieldController.LookupFieldJsonOptions) this.template.getController().getJsonOptions(template);

        options.libraryId = library.getSelectionModel().getSelectedItem() != null ? library.getSelectionModel().getSelectedItem().getUuid() : null;
        options.fieldId = field.getSelectionModel().getSelectedItem() != null ? field.getSelectionModel().getSelectedItem().getUuid() : null;
        options.function = aggregation.getSelectionModel().getSelectedItem() != null ? aggregation.getSelectionModel().getSelectedItem().getCode() : null;
        if (filterPane.getChildren().size() > 0) {
            LibraryFilter filter = ((FilterPropertyItem.FilterChoiceEditor) filterPane.getChildren().get(0)).getFilterProperty();
            options.filter = filter != null ? filter.toScriptFilterJSON() : null;
        } else {
            options.filter = null;
        }

        this.template.getController().saveJsonOptions(template, options);
    }

    private List<LookupFunctionItem> listSupportedFunctions(FieldTemplate field){
        List<LookupFunctionItem> functions = new ArrayList<>();
        // A null-wrapped item comes first and stands for "none" (code null). Selecting index 0
        // therefore clears the aggregation.
        functions.add(new LookupFunctionItem(null));
        functions.addAll(AggrBuilder.listSupportedFunctions(field).stream().map(LookupFunctionItem::new).collect(Collectors.toList()));
        return functions;
    }

    public void init(LookupFieldController.LookupFieldJsonOptions options, FieldTemplate template, ILibraryFieldsGetter fieldsGetter){
        this.template = template;

        library.getItems().setAll(listRelatedLibraries(fieldsGetter));
        // The saved library is matched by UUID. If there is no match, including a null
        // `libraryId`, `select(null)` leaves the box unselected.
        library.getSelectionModel().select(library.getItems().stream().filter((l) -> l.getUuid().equals(options.libraryId)).findFirst().orElse(null));
        if (library.getSelectionModel().getSelectedItem() != null) {
            field.getItems().setAll(listFields(library.getSelectionModel().getSelectedItem()));
            field.getSelectionModel().select(field.getItems().stream().filter((l) -> l.getUuid().equals(options.fieldId)).findFirst().orElse(null));
        }
        // Without a selected library the field list stays empty, so this is skipped and the
        // aggregation box stays empty and disabled.
        if (field.getSelectionModel().getSelectedItem() != null){
            aggregation.getItems().setAll(listSupportedFunctions(field.getSelectionModel().getSelectedItem()));
            aggregation.getSelectionModel().select(aggregation.getItems().stream()
                    .filter((l) -> StringUtils.equals(l.getCode(), options.function)).findFirst().orElse(null));
        }

        // Only this initial build restores the saved filter. Later library changes start with no
        // filter.
        createFilterNode(library.getSelectionModel().getSelectedItem(), LibraryFilter.lookupFilter(options));

        // A library change refills the fields and selects the first one, which also fires the
        // field listener below (resetting the aggregation and saving). Then the filter editor is
        // rebuilt empty, and this save records the cleared filter.
        library.getSelectionModel().selectedItemProperty().addListener((observable, oldLibrary, newLibrary) -> {
                field.getItems().setAll(listFields(library.getSelectionModel().getSelectedItem()));
                field.getSelectionModel().select(0);
                createFilterNode(newLibrary, null);
            save();
        });

        // The aggregation is reset to index 0, the "none" item, because the old function may not
        // be supported for the new field.
        field.getSelectionModel().selectedItemProperty().addListener((observable, oldField, newField) -> {
            aggregation.getItems().setAll(listSupportedFunctions(field.getSelectionModel().getSelectedItem()));
            aggregation.getSelectionModel().select(0);
            save();
        });

        aggregation.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {
            save();
        });
    }

    /**
     * Clearing first keeps at most one child in the pane, which `save` relies on. The listener is
     * added after the initial filter is set, so restoring it does not save.
     */
    private void createFilterNode(LocalLibrary library, LibraryFilter filter) {
        filterPane.getChildren().clear();
        if (library != null) {
            FilterPropertyItem.FilterChoiceEditor editor = new FilterPropertyItem.FilterChoiceEditor(ModelUtils.getFieldsMap(library.getUuid()), true);
            if (filter != null)
                editor.filterPropertyProperty().set(filter);

            editor.filterPropertyProperty().addListener((observable, oldFilter, newFilter) -> {
                save();
            });

            filterPane.getChildren().add(editor);
        }
    }

    // Libraries referenced by this library's link fields plus its master libraries
    private List<LocalLibrary> listRelatedLibraries(ILibraryFieldsGetter fieldsGetter){
        // Collects the slave-library UUIDs of this library's link fields. The set merges them with
        // master libraries, so a library that is both appears once.
        Set<String> ids = new HashSet<>(fieldsGetter.getFields().stream().filter((f) -> f.getController() instanceof LinkToEntryFieldController)
                .map(LinkToEntryFieldController::getSlaveLibraryUUID).collect(Collectors.toSet()));
        ids.addAll(ModelUtils.allMasterLibraries(fieldsGetter.getLibrary().getUuid()).map(LocalLibrary::getUuid).collect(Collectors.toSet()));
        // UUIDs with no library in the database are dropped, and the rest are sorted by
        // `LocalLibrary`'s natural order.
        return ids.stream().map(Database.DB.libraries()::get).filter(Objects::nonNull).sorted()
                .collect(Collectors.toList());
    }

    private List<FieldTemplate> listFields(LocalLibrary library){
        // Only fields whose controller can hold a value are offered as lookup targets.
        return ModelUtils.getFields(library.getUuid()).stream().filter(f -> f.getController().isCanHaveValue()).collect(Collectors.toList());
    }

    /**
     * Choice-box item wrapping an aggregation function. A null function represents "none" and
     * shows the common "none" string as its title.
     */
    private static class LookupFunctionItem implements ITitledObject{
        private IAggrFunction function;

        public LookupFunctionItem(IAggrFunction function){
            this.function = function;
        }

        public String getCode(){
            return function != null ? function.getCode() : null;
        }

        @Override
        public String getTitle() {
            return function != null ? function.getTitle() : CommonStrings.getString("none");
        }
    }
}
