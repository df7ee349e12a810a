/*
 * Lets a user keep named sets of preset field values for a library. The stored map from
 * Database.DB is the list's source and also where every change is written, each write followed by
 * a commit. Selecting a list item calls show. show first writes the card's current values back
 * into the template shown before, then builds a fresh entry filled from the new template and lays
 * it out on the card. Closing the dialog runs show(null), so the last edits are stored as well.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.PrefillEntry;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.resources.CommonStrings;

import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Manages a library's prefilled entry templates: a list of them, and the selected one's values
 * edited on an entry card. Each template is stored when another is selected and when the dialog closes.
 */
public class PrefilledEntriesDialog extends Dialog<Void> {
    private final LocalLibrary library;
    private final Map<String, PrefillEntry> stored;
    private final List<FieldTemplate> fields;
    private final AnchorPane card = new AnchorPane();
    /**
     * shownTemplate and shown are set together by show: shown is the entry on the card, built from
     * shownTemplate, and both are null when nothing is selected.
     */
    private PrefillEntry shownTemplate;
    private Entry shown;

    public PrefilledEntriesDialog(LocalLibrary library) {
        this.library = library;
        this.stored = Database.DB.prefilled(library.getUuid());
        this.fields = ModelUtils.getFields(library.getUuid());
        setTitle(CommonStrings.getString("prefilled"));
        setResizable(true);

        ListView<PrefillEntry> list = new ListView<>();
        list.setId("prefilledList");
        // Items are sorted once, by PrefillEntry's own ordering; templates added later are
        // appended at the end.
        list.getItems().setAll(stored.values().stream().sorted().toList());
        list.setCellFactory(l -> new ListCell<>() {
            @Override
            protected void updateItem(PrefillEntry item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so an empty cell must clear its text or it would keep an old
                // name.
                setText(empty || item == null ? null : item.getName());
            }
        });
        list.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> show(newValue));

        TextField name = new TextField();
        name.setId("prefilledName");
        name.setPromptText(CommonStrings.getString("prefilled.name"));
        Button add = new Button(CommonStrings.getString("prefilled.add"));
        add.setId("addPrefilled");
        // An empty name field disables Add.
        add.disableProperty().bind(Bindings.isEmpty(name.textProperty()));
        add.setOnAction(event -> {
            PrefillEntry template = new PrefillEntry(name.getText());
            stored.put(template.getUuid(), template);
            Database.DB.commit();
            name.clear();
            // Selecting the new template fires the selection listener, which stores the previously
            // shown template before showing this one.
            list.getItems().add(template);
            list.getSelectionModel().select(template);
        });
        Button delete = new Button(CommonStrings.getString("delete"));
        delete.setId("deletePrefilled");
        delete.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
        delete.setOnAction(event -> {
            PrefillEntry template = list.getSelectionModel().getSelectedItem();
            // This is cleared before the item is removed. Removal changes the selection and the
            // listener calls show; with shownTemplate null, show does not write the deleted
            // template back into stored.
            shownTemplate = null;
            list.getItems().remove(template);
            stored.remove(template.getUuid());
            Database.DB.commit();
        });

        card.setPrefSize(400, 300);
        getDialogPane().setContent(new HBox(10, new VBox(5, list, new HBox(5, name, add), delete), card));
        getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        setOnHidden(event -> show(null));
    }

    /**
     * Stores the template shown so far, then shows template's values on the card (null: none).
     */
    private void show(PrefillEntry template) {
        if(shownTemplate != null) {
            // Values are rebuilt from scratch, so a field cleared on the card drops out of the
            // template. Only non-null values are kept, keyed by the field template's uuid.
            shownTemplate.getValues().clear();
            shown.getFields().stream().filter(f -> f.getValue() != null)
                    .forEach(f -> shownTemplate.getValues().put(f.getTemplate().getUuid(), f.getValue()));
            stored.put(shownTemplate.getUuid(), shownTemplate);
            Database.DB.commit();
        }
        shownTemplate = template;
        shown = null;
        if(template != null) {
            shown = Entry.createEmpty(fields, library.getUuid());
            // An empty entry built from the library's fields is filled from the template, so the
            // card edits that entry and the template changes only when show stores it back.
            template.fill(shown);
        }
        // showEntry is called even when shown is null, with the edit-field builder.
        new EntryLayoutBuilder(library, new EntryLayoutBuilder.EditEntryFieldBuilder(), null, "edit_entry_layout_type")
                .showEntry(card, shown);
    }
}
