/*
 * Edits the options of a button field, storing every change straight away in the field template's
 * JSON options. The action choice box, URL field, share text area and script editor each have a
 * listener that reads the options from the template's controller, changes one member and saves
 * them back. Bindings show only the editor that matches the selected action. A menu of library
 * fields inserts a reference to a field at the caret of the visible editor. initialize runs first,
 * and init must then supply the template before any edit reaches a listener.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.triggers.ButtonActionType;
import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.utils.FilenameUtils;
import com.ixvara.mementofx.calc.CalcEvaluator;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.dialogs.SelectJSLibrariesDialog;
import com.ixvara.mementofx.fields.ButtonFieldController;
import com.ixvara.mementofx.fields.ILibraryFieldsGetter;
import com.ixvara.mementofx.triggers.JavaHighlighting;
import com.ixvara.mementofx.utils.TitledObjectStringConverter;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;

public class ButtonFieldPropertiesController extends VBox implements Initializable {

    public ChoiceBox<ButtonActionType> buttonAction;
    public TextField openUrl;
    public TextArea shareText;
    public MenuButton addFieldButton;
    public CodeArea script;
    public BorderPane scriptPane;
    public FlowPane javaScriptLibraries;
    public Button addJavaScriptLibrary;
    public Button editJavaScriptLibrary;
    private FieldTemplate template;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        buttonAction.setConverter(new TitledObjectStringConverter<ButtonActionType>());
        buttonAction.setItems(FXCollections.observableArrayList(ButtonActionType.values()));
        // The first action is selected before the listener below is added, so this selection saves
        // nothing while no template is set yet.
        buttonAction.getSelectionModel().selectFirst();
        buttonAction.getSelectionModel().selectedItemProperty().addListener((ChangeListener<ButtonActionType>) (observable, oldValue, newValue) -> {
            ButtonFieldController.ButtonFieldJsonOption options = getOptions();
            options.type = newValue.name();
            saveOptions(options);
        });

        openUrl.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            ButtonFieldController.ButtonFieldJsonOption options = getOptions();
            options.url = newValue;
            saveOptions(options);
        });

        shareText.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            ButtonFieldController.ButtonFieldJsonOption options = getOptions();
            options.share = newValue;
            saveOptions(options);
        });

        // The script is stored as a Trigger serialised to a JSON string inside the button options,
        // so the trigger is read, updated and written back as a whole.
        script.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            ButtonFieldController.ButtonFieldJsonOption options = getOptions();
            Trigger s = options.getScript();
            s.setScript(newValue);
            options.script = ModelUtils.gson.toJson(s);
            saveOptions(options);
        });

        openUrl.visibleProperty().bind(buttonAction.getSelectionModel().selectedItemProperty().isEqualTo(ButtonActionType.URL));
        openUrl.managedProperty().bind(openUrl.visibleProperty());
        shareText.visibleProperty().bind(buttonAction.getSelectionModel().selectedItemProperty().isEqualTo(ButtonActionType.SHARE));
        shareText.managedProperty().bind(shareText.visibleProperty());

        script.setParagraphGraphicFactory(LineNumberFactory.get(script));
        // Each text change restyles the whole script from offset 0, so the work grows with the
        // length of the script.
        script.richChanges()
                .filter(ch -> !ch.getInserted().equals(ch.getRemoved()))
                .subscribe(change -> script.setStyleSpans(0, JavaHighlighting.computeHighlighting(script.getText())));

        scriptPane.visibleProperty().bind(buttonAction.getSelectionModel().selectedItemProperty().isEqualTo(ButtonActionType.SCRIPT));
        scriptPane.managedProperty().bind(scriptPane.visibleProperty());

        // the pane always holds the add and edit buttons, anything beyond them is a library label
        editJavaScriptLibrary.visibleProperty().bind(Bindings.size(javaScriptLibraries.getChildren()).greaterThan(2));
        editJavaScriptLibrary.managedProperty().bind(editJavaScriptLibrary.visibleProperty());
        // Add is shown only while no library label is present and edit only once one is; both open
        // the same dialog.
        addJavaScriptLibrary.visibleProperty().bind(editJavaScriptLibrary.visibleProperty().not());
        addJavaScriptLibrary.managedProperty().bind(addJavaScriptLibrary.visibleProperty());

        editJavaScriptLibrary.setOnAction(event -> onEditJavaScriptLibraries(event));
        addJavaScriptLibrary.setOnAction(event -> onEditJavaScriptLibraries(event));
    }

    /**
     * The dialog starts from the libraries already stored. If it closes without a result, the
     * stored options and the labels stay as they were.
     */
    private void onEditJavaScriptLibraries(ActionEvent event) {
        new SelectJSLibrariesDialog(getOptions().getScript().getJsLibs())
                .showAndWait().ifPresent(libs -> {
            ButtonFieldController.ButtonFieldJsonOption options = getOptions();
            Trigger s = options.getScript();
            s.setJsLibs(new ArrayList<>(libs));
            options.script = ModelUtils.gson.toJson(s);
            saveOptions(options);
            // The labels are rebuilt from the trigger that was just saved, so they match the
            // stored list.
            setJavaScriptLibraries(s);
        });
    }

    /**
     * The template is assigned first because select, setText and replaceText fire the listeners
     * above, and those save through the template. Stored text is trimmed, so the listeners write
     * the trimmed value back whenever it differs from the current text.
     */
    public void init(ButtonFieldController.ButtonFieldJsonOption options, FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        this.template = template;
        buttonAction.getSelectionModel().select(options.getActionType());
        openUrl.setText(StringUtils.trimToEmpty(options.url));
        shareText.setText(StringUtils.trimToEmpty(options.share));
        script.replaceText(StringUtils.trimToEmpty(options.getScript().getScript()));
        setJavaScriptLibraries(options.getScript());

        // setAll replaces the whole menu, so calling init again leaves no items from an earlier
        // field list.
        addFieldButton.getItems().setAll(fieldsGetter.getFields()
                .stream().map(t -> {
                    MenuItem menuItem = new MenuItem(t.getTitle());
                    menuItem.setOnAction(event -> addField(t));
                    return menuItem;
                }).collect(Collectors.toList()));
    }

    /**
     * Only Label children are removed, so the add and edit buttons stay in the pane. Each label
     * shows just the file name part of the library path.
     */
    private void setJavaScriptLibraries(Trigger scriptTrigger) {
        javaScriptLibraries.getChildren().removeIf(n -> n instanceof Label);
        scriptTrigger.getJsLibs().stream()
                .map(l -> new Label(FilenameUtils.getName(l)))
                .forEach(l -> javaScriptLibraries.getChildren().add(l));
    }

    /**
     * The reference replaces the current selection, or is inserted at the caret when nothing is
     * selected. Any other action inserts nothing.
     */
    private void addField(FieldTemplate t) {
        ButtonActionType action = buttonAction.getSelectionModel().getSelectedItem();
        if (action == ButtonActionType.SHARE) {
            shareText.replaceSelection(getVariableSyntax(t));
        }
        else if (action == ButtonActionType.URL) {
            openUrl.replaceSelection(getVariableSyntax(t));
        }
        else if (action == ButtonActionType.SCRIPT) {
            script.replaceSelection(getScriptSyntax(t));
        }
    }

    /**
     * The title is escaped by CalcEvaluator and wrapped in #{ and }, which is the form used in URL
     * and share text.
     */
    private String getVariableSyntax(FieldTemplate t) {
        return "#{" + CalcEvaluator.escapeVariableName(t.getTitle()) + "}";
    }

    private String getScriptSyntax(FieldTemplate t) {
        // The title is quoted as a script string, e.g. a field titled Bob's gives field('Bob\'s').
        return "field('" + t.getTitle().replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    /**
     * The options are not kept in this class. Each listener reads them again from the template's
     * controller, so every edit starts from what was last saved.
     */
    private ButtonFieldController.ButtonFieldJsonOption getOptions() {
        return (ButtonFieldController.ButtonFieldJsonOption) template.getController().getJsonOptions(template);
    }

    private void saveOptions(ButtonFieldController.ButtonFieldJsonOption options) {
        template.getController().saveJsonOptions(template, options);
    }
}
