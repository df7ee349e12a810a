/*
 * Edits copies of the field templates. setLibrary records each stored template's JSON and fills
 * the list with copies, and the caller later reads the getters to save. Selecting a field fills
 * the detail controls through showField, and the controls' listeners write back into the selected
 * copy through editField. The showingField flag keeps that filling from counting as edits. Entry
 * page numbers are kept in a separate map keyed by template, not in the templates. The controller
 * also serves property builders as their ILibraryFieldsGetter.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.dialogs.InsertImageByURLDialog;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.fields.ILibraryFieldsGetter;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;
import com.ixvara.mementofx.utils.TextUtils;
import com.ixvara.resources.CommonStrings;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.layout.Pane;

import org.apache.commons.lang3.StringUtils;

/**
 * The fields tab of the library editor: title, icon, fields, entry pages and options. It edits
 * copies of the templates, so a cancelled editor changes nothing.
 */
public class EditLibraryFieldsController implements Initializable, ILibraryFieldsGetter {
    /**
     * Type codes offered for new fields, in menu order; codes that byCode cannot resolve are
     * dropped in initialize.
     */
    private static final String[] TYPES = {"ft_date_time", "ft_choice", "ft_user", "ft_map", "ft_subheader",
            "ft_link_to_entry", "ft_lookup", "ft_button"};

    public TextField libraryTitle;
    public TextField libraryIcon;
    public CheckBox uniqueNames;
    public ListView<FieldTemplate> fieldsList;
    public ChoiceBox<FieldControllerBase> fieldType;
    public Button removeFieldButton;
    public Pane fieldPane;
    public TextField fieldTitle;
    public TextField fieldHint;
    public CheckBox fieldRequired;
    public CheckBox fieldUnique;
    public Spinner<Integer> fieldPage;
    public Accordion fieldProperties;

    private LocalLibrary library;
    /**
     * Each stored template's model as JSON, to tell which templates were edited.
     */
    private final Map<String, String> storedModels = new HashMap<>();
    /**
     * The entry page (from 1) of each template.
     */
    private final Map<FieldTemplate, Integer> pages = new HashMap<>();
    /**
     * True while showField copies a template into the controls, so the listeners' editField calls
     * do nothing.
     */
    private boolean showingField;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Each row shows the field's title followed by its localized type name in brackets.
        fieldsList.setCellFactory(TextFieldListCell.forListView(TextUtils.creteStringConverter(t ->
                t.getTitle() + " (" + CommonStrings.getString(t.getController().getTitle()) + ")")));
        fieldType.setConverter(TextUtils.creteStringConverter(c -> CommonStrings.getString(c.getTitle())));
        Stream.of(TYPES).map(FieldControllerBase::byCode).filter(Objects::nonNull).forEach(fieldType.getItems()::add);
        // Preselects a type so adding a field has one to use.
        fieldType.getSelectionModel().selectFirst();
        // Pages run from 1 to 10 and start at 1.
        fieldPage.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 10, 1));

        // Without a selected field, the detail pane and the remove button are disabled.
        var noField = fieldsList.getSelectionModel().selectedItemProperty().isNull();
        fieldPane.disableProperty().bind(noField);
        removeFieldButton.disableProperty().bind(noField);
        fieldsList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> showField(newValue));

        fieldTitle.textProperty().addListener((observable, oldValue, newValue) -> editField(t -> t.setTitle(newValue)));
        // A blank hint is stored as null.
        fieldHint.textProperty().addListener((observable, oldValue, newValue) -> editField(t -> t.setHint(StringUtils.trimToNull(newValue))));
        fieldRequired.selectedProperty().addListener((observable, oldValue, newValue) -> editField(t -> t.setRequired(newValue)));
        fieldUnique.selectedProperty().addListener((observable, oldValue, newValue) -> editField(t -> t.setUnique(newValue)));
        // The page goes into the pages map, not into the template.
        fieldPage.valueProperty().addListener((observable, oldValue, newValue) -> editField(t -> pages.put(t, newValue)));
    }

    private void showField(FieldTemplate template) {
        showingField = true;
        // Cleared even when nothing is selected, so no property panes of the previous field
        // remain.
        fieldProperties.getPanes().clear();
        if(template != null) {
            fieldTitle.setText(template.getTitle());
            fieldHint.setText(template.getHint());
            fieldRequired.setSelected(template.isRequired());
            fieldUnique.setSelected(template.isUnique());
            fieldUnique.setDisable(!template.getController().isCanBeUnique());
            // A field missing from pages is shown on page 1.
            fieldPage.getValueFactory().setValue(pages.getOrDefault(template, 1));
            FieldPropertiesBuilder.setupAccordion(template, fieldProperties, this);
        }
        showingField = false;
    }

    private void editField(Consumer<FieldTemplate> edit) {
        FieldTemplate template = fieldsList.getSelectionModel().getSelectedItem();
        if(!showingField && template != null) {
            edit.accept(template);
            // Refreshes the list so the row text picks up a changed title.
            fieldsList.refresh();
        }
    }

    public void onAddField(ActionEvent actionEvent) {
        FieldControllerBase type = fieldType.getValue();
        // A new number follows every number used so far, deleted fields' too.
        int number = Stream.concat(fieldsList.getItems().stream().map(FieldTemplate::getNumber),
                Database.DB.fields(library.getUuid()).values().stream().map(m -> m.mNumber))
                .max(Integer::compare).orElse(0) + 1;
        // Example: list numbers 1, 2 and 5 plus a stored number 7 give 8, and with no fields at
        // all the first number is 1. The title starts as the localized type name and is selected,
        // so typing replaces it.
        FieldTemplate template = new FieldTemplate(library.getUuid(), number, CommonStrings.getString(type.getTitle()), type.getCode());
        fieldsList.getItems().add(template);
        fieldsList.getSelectionModel().select(template);
        fieldTitle.requestFocus();
        fieldTitle.selectAll();
    }

    public void onRemoveField(ActionEvent actionEvent) {
        // Must run before the list removal, because removing the item changes the selection and
        // getSelectedItem would then return another field.
        pages.remove(fieldsList.getSelectionModel().getSelectedItem());
        fieldsList.getItems().remove(fieldsList.getSelectionModel().getSelectedItem());
    }

    /**
     * The icon from a picture downloaded from an address.
     */
    public void onIconFromURL(ActionEvent actionEvent) {
        // A cancelled dialog gives an empty Optional and leaves the icon unchanged.
        InsertImageByURLDialog.pickIcon().ifPresent(libraryIcon::setText);
    }

    /**
     * Saving stays disabled while the library title is empty.
     */
    public ObservableBooleanValue getSaveDisableBinding() {
        return Bindings.isEmpty(libraryTitle.textProperty());
    }

    public void setLibrary(LocalLibrary library, Collection<FieldTemplate> templates) {
        this.library = library;
        libraryTitle.setText(library.getTitle());
        libraryIcon.setText(library.getIconId());
        uniqueNames.setSelected(library.getOptions().mUniqueNames);
        // Taken from the stored templates before copying, so later edits to the copies can be
        // detected.
        templates.forEach(t -> storedModels.put(t.getUuid(), ModelUtils.gson.toJson(t.createModel())));
        // Sorted by sort order; each copy is rebuilt from the template's model, so editing it
        // leaves the stored template unchanged.
        fieldsList.getItems().setAll(templates.stream().sorted(Comparator.comparingInt(FieldTemplate::getSortOrder))
                .map(t -> new FieldTemplate(t.createModel(), t.getLibUUID())).toList());
        // Without stored pages, every field falls on page 1 by default.
        if(library.getOptions().mEntryPages != null) {
            List<EntryPages.EntryPage> stored = ModelUtils.gson.fromJson(library.getOptions().mEntryPages, EntryPages.class)._pages;
            // Stored page i becomes page i + 1. Example: pages [[1, 4], [2]] put fields 1 and 4 on
            // page 1 and field 2 on page 2. A number listed on two pages ends on the later one.
            for(int i = 0; i < stored.size(); i++) {
                int page = i + 1;
                fieldsList.getItems().stream().filter(t -> stored.get(page - 1)._fieldIndexes.contains(t.getNumber()))
                        .forEach(t -> pages.put(t, page));
            }
        }
    }

    public String getLibraryTitle() {
        return libraryTitle.getText();
    }

    public String getLibraryIconId() {
        // A blank icon is returned as null.
        return StringUtils.trimToNull(libraryIcon.getText());
    }

    /**
     * The fields' numbers by page; pages without fields are left out.
     */
    public EntryPages getEntryPages() {
        EntryPages result = new EntryPages();
        // Example: pages {a: 1, b: 3} loop over pages 1 to 3. Page 2 is empty and skipped, so b
        // lands on the second page of the result. With no entries the count is 1.
        int count = pages.values().stream().max(Integer::compare).orElse(1);
        for(int i = 1; i <= count; i++) {
            var page = new EntryPages.EntryPage();
            for(FieldTemplate t : fieldsList.getItems()) {
                // Fields missing from the map count as page 1.
                if(pages.getOrDefault(t, 1) == i)
                    page._fieldIndexes.add(t.getNumber());
            }
            if(!page._fieldIndexes.isEmpty())
                result._pages.add(page);
        }
        return result;
    }

    public boolean isChangedEntryPages(EntryPages pages) {
        // A library with no stored pages compares against null and so always counts as changed.
        return !pages.toJsonString().equals(library.getOptions().mEntryPages);
    }

    public boolean isUniqueNames() {
        return uniqueNames.isSelected();
    }

    /**
     * New and edited templates.
     */
    public List<FieldTemplate> getChangedTemplates() {
        // A new field has no stored JSON and is always included. Removed fields are not in the
        // list, so they appear in neither result.
        return fieldsList.getItems().stream()
                .filter(t -> !ModelUtils.gson.toJson(t.createModel()).equals(storedModels.get(t.getUuid()))).toList();
    }

    public List<FieldTemplate> getAllTemplates() {
        // A copy, so the caller's changes don't reach the list.
        return new ArrayList<>(fieldsList.getItems());
    }

    @Override
    public List<FieldTemplate> getFields() {
        // The live list, unlike getAllTemplates.
        return fieldsList.getItems();
    }

    @Override
    public LocalLibrary getLibrary() {
        return library;
    }

    @Override
    public boolean isLibraryFields() {
        return true;
    }
}
