/*
 * Edits a library's scripts on a working copy of its stored triggers, parsed from JSON into a map
 * by id. Selecting an id in the list runs show(), which fills the editor. The editor's listeners
 * write changes back into current, the trigger being edited, and current is cleared while show()
 * fills the controls. Add and delete change only the copy. OK writes the whole map back, drops ids
 * deleted here, commits, and reopens the library. Cancel discards every change.
 */
package com.ixvara.mementofx.dialogs;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.controllers.EditScriptArgumentDialogController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.triggers.JavaHighlighting;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.mementofx.utils.TextUtils;
import com.ixvara.resources.CommonStrings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;

/**
 * Edits a library's scripts: name, moment, script, JavaScript libraries and arguments. OK stores
 * them and rebuilds the library screen, so its action buttons and menus follow.
 */
public class LibraryTriggersDialog extends Dialog<Void> {
    /**
     * Id to trigger in insertion order, which is also the list order; changes stay here until OK.
     */
    private final Map<String, Trigger> triggers = new LinkedHashMap<>();
    private final ListView<String> list = new ListView<>();
    private final TextField name = new TextField();
    private final ChoiceBox<TriggerMoments> moment = new ChoiceBox<>();
    private final CodeArea script = new CodeArea();
    private final Label jsLibs = new Label();
    private final ListView<FieldTemplateModel3> arguments = new ListView<>();
    private final LocalLibrary library;
    /**
     * The trigger whose values the editor shows. It is null while show() fills the controls, so
     * their listeners do not write back.
     */
    private Trigger current;

    public LibraryTriggersDialog(LocalLibrary library) {
        this.library = library;
        setTitle(library.getTitle() + ": " + CommonStrings.getString("library.scripts"));
        setResizable(true);
        // Each stored JSON string is parsed with the shared Gson, so whole numbers in untyped
        // values come back as Long.
        Database.DB.triggers(library.getUuid()).forEach((id, json) -> triggers.put(id, ModelUtils.gson.fromJson(json, Trigger.class)));
        list.getItems().setAll(triggers.keySet());
        list.setCellFactory(l -> new javafx.scene.control.ListCell<>() {
            @Override
            protected void updateItem(String id, boolean empty) {
                super.updateItem(id, empty);
                // Cells look up the name by id, so list.refresh() is enough after a rename.
                setText(empty ? null : triggers.get(id).getName());
            }
        });
        list.setId("scriptsList");
        Button add = new Button(CommonStrings.getString("add"));
        add.setId("addScript");
        // A new script gets a default name, the library moment and a random id; selecting it runs
        // show() so it can be edited at once.
        add.setOnAction(event -> {
            Trigger trigger = new Trigger();
            trigger.setName(CommonStrings.getString("scripts.new"));
            trigger.setMoment(TriggerMoments.LIBRARY_CONTEXT.name());
            String id = UUID.randomUUID().toString();
            triggers.put(id, trigger);
            list.getItems().add(id);
            list.getSelectionModel().select(id);
        });
        Button delete = new Button(CommonStrings.getString("delete"));
        delete.setId("deleteScript");
        delete.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
        // Removes only the working copy; the stored script is dropped in save() because its id is
        // no longer in triggers.
        delete.setOnAction(event -> {
            String id = list.getSelectionModel().getSelectedItem();
            triggers.remove(id);
            list.getItems().remove(id);
        });

        name.setId("scriptName");
        // Renaming refreshes the list so the cell shows the new name at once.
        name.textProperty().addListener((o, old, text) -> {
            if (current != null) {
                current.setName(text);
                list.refresh();
            }
        });
        // Only these two moments can be chosen here, though show() still loads any stored moment.
        moment.getItems().setAll(TriggerMoments.LIBRARY_CONTEXT, TriggerMoments.BULK_ACTIONS_CONTEXT);
        moment.setConverter(TextUtils.creteStringConverter(m -> m != null ? CommonStrings.getString("scripts.moment." + m.name()) : ""));
        // A null value, as set by show() for no trigger, is never written into the trigger.
        moment.valueProperty().addListener((o, old, value) -> {
            if (current != null && value != null)
                current.setMoment(value.name());
        });
        script.setId("scriptText");
        script.setParagraphGraphicFactory(LineNumberFactory.get(script));
        script.getStylesheets().add("/css/scripts.css");
        script.setPrefSize(500, 300);
        // Highlighting is recomputed over the whole text on each change; the text then goes into
        // current.
        script.textProperty().addListener((o, old, text) -> {
            script.setStyleSpans(0, JavaHighlighting.computeHighlighting(text));
            if (current != null)
                current.setScript(text);
        });
        Button editJsLibs = new Button(CommonStrings.getString("scripts.js_libraries"));
        // current is set here, because the editor holding this button is disabled while nothing is
        // selected; the chosen libraries are copied into a new list.
        editJsLibs.setOnAction(event -> new SelectJSLibrariesDialog(current.getJsLibs()).showAndWait().ifPresent(libs -> {
            current.setJsLibs(new ArrayList<>(libs));
            jsLibs.setText(String.join(", ", libs));
        }));

        arguments.setId("arguments");
        arguments.setPrefHeight(100);
        arguments.setCellFactory(l -> new javafx.scene.control.ListCell<>() {
            @Override
            protected void updateItem(FieldTemplateModel3 argument, boolean empty) {
                super.updateItem(argument, empty);
                setText(empty ? null : argument.mTitle);
            }
        });
        ChoiceBox<FieldControllerBase> argumentType = new ChoiceBox<>();
        argumentType.setConverter(TextUtils.creteStringConverter(c -> CommonStrings.getString(c.getTitle())));
        // Arguments can only be choice or date-time fields.
        argumentType.getItems().setAll(FieldControllerBase.byCode("ft_choice"), FieldControllerBase.byCode("ft_date_time"));
        argumentType.getSelectionModel().selectFirst();
        Button addArgument = new Button(CommonStrings.getString("add"));
        addArgument.setId("addArgument");
        // A new argument is numbered one past the current count, and index -1 makes editArgument
        // append it.
        addArgument.setOnAction(event -> editArgument(new FieldTemplate(library.getUuid(), current.getArguments().size() + 1,
                CommonStrings.getString("scripts.argument"), argumentType.getValue().getCode()).createModel(), -1));
        Button editArgument = new Button(CommonStrings.getString("edit"));
        editArgument.disableProperty().bind(arguments.getSelectionModel().selectedItemProperty().isNull());
        editArgument.setOnAction(event -> editArgument(arguments.getSelectionModel().getSelectedItem(),
                arguments.getSelectionModel().getSelectedIndex()));
        Button deleteArgument = new Button(CommonStrings.getString("delete"));
        deleteArgument.disableProperty().bind(editArgument.disableProperty());
        deleteArgument.setOnAction(event -> {
            // Removes by the list's index, which matches current's arguments because the list is
            // always reset from them.
            current.getArguments().remove(arguments.getSelectionModel().getSelectedIndex());
            arguments.getItems().setAll(current.getArguments());
        });

        VBox editor = new VBox(10, name, moment, script, new HBox(10, editJsLibs, jsLibs),
                new Label(CommonStrings.getString("scripts.arguments")), arguments,
                new HBox(10, argumentType, addArgument, editArgument, deleteArgument));
        // The whole editor is disabled without a selection, so its handlers can rely on current
        // not being null.
        editor.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
        list.getSelectionModel().selectedItemProperty().addListener((o, old, id) -> show(triggers.get(id)));

        getDialogPane().setContent(new HBox(10, new VBox(10, list, new HBox(10, add, delete)), editor));
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // OK saves before closing; the result is null either way.
        setResultConverter(button -> {
            if (button == ButtonType.OK)
                save();
            return null;
        });
    }

    private void show(Trigger trigger) {
        // Cleared first, so the listeners that fire as the controls change write into neither the
        // previous trigger nor the new one.
        current = null;
        name.setText(trigger != null ? trigger.getName() : "");
        moment.setValue(trigger != null ? TriggerMoments.valueOf(trigger.getMoment()) : null);
        // A trigger without a script shows an empty editor.
        script.replaceText(trigger != null && trigger.getScript() != null ? trigger.getScript() : "");
        jsLibs.setText(trigger != null ? String.join(", ", trigger.getJsLibs()) : "");
        arguments.getItems().setAll(trigger != null ? trigger.getArguments() : new ArrayList<>());
        current = trigger;
    }

    /**
     * Edits the argument in EditScriptArgumentDialogController's view; index -1 adds it.
     */
    private void editArgument(FieldTemplateModel3 argument, int index) {
        var loader = new FXMLLoaderHelper<>("/views/edit_script_argument.fxml", new EditScriptArgumentDialogController());
        loader.getController().init(new FieldTemplate(argument, library.getUuid()));
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(CommonStrings.getString("scripts.argument"));
        dialog.getDialogPane().setContent(loader.getLayout());
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // A cancelled dialog leaves the arguments unchanged.
        if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isEmpty())
            return;
        // The edited copy is made into a new model; it is appended for a negative index and
        // otherwise replaces the argument at that index.
        FieldTemplateModel3 edited = loader.getController().getArgument().createModel();
        if (index < 0)
            current.getArguments().add(edited);
        else
            current.getArguments().set(index, edited);
        // The list is reset from current so that its indexes keep matching the trigger's
        // arguments.
        arguments.getItems().setAll(current.getArguments());
    }

    private void save() {
        Map<String, String> stored = Database.DB.triggers(library.getUuid());
        // Through the map's key set, ids no longer in the working copy are removed, so deleted
        // scripts go away.
        stored.keySet().retainAll(triggers.keySet());
        triggers.forEach((id, trigger) -> stored.put(id, ModelUtils.gson.toJson(trigger)));
        Database.DB.commit();
        // Reopening the library rebuilds its screen, so changed scripts show up in its buttons and
        // menus.
        MementoApp.app.getMainController().reopenLibrary();
    }
}
