/*
 * Implements a button field type that stores no value, shows up as a button in entry cards and
 * table columns, and runs one of three actions set in the field template's JSON options. A click
 * from a view card or from a table cell ends up in run, which picks the branch by action type. URL
 * and share actions first swap #{Title} placeholders for the entry's field values, then open the
 * URI or copy the text to the system clipboard. Script actions build a ButtonScriptScope, run the
 * trigger through TriggersManager, and post a ChangeEntryEvent when the task succeeds. The
 * properties members supply the label property and the action editor node.
 */
package com.ixvara.mementofx.fields;

import com.google.gson.Gson;
import com.ixvara.droidbase.triggers.ButtonActionType;
import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerEvents;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.controllers.ButtonFieldPropertiesController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;
import com.ixvara.mementofx.triggers.ActionScriptScope;
import com.ixvara.mementofx.triggers.IScriptEntryFieldSaver;
import com.ixvara.mementofx.triggers.TriggerScriptScope;
import com.ixvara.mementofx.triggers.TriggersManager;
import com.ixvara.mementofx.triggers.objects.JSEntry;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.ui.table.FieldTableColumn;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.mementofx.utils.URIUtils;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.Pane;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.PropertySheet;

public class ButtonFieldController extends FieldControllerBase implements
        IFieldPropertiesEx, EntryLayoutBuilder.IEntryFieldCardSupervisor {

    @Override
    public String getCode() {
        return "ft_button";
    }

    @Override
    public String getStringValue(EntryField field) {
        // The field holds no per-entry data, so its string form is the template title for every
        // entry.
        return field.getTemplate().getTitle();
    }

    @Override
    public boolean isEmptyValue(EntryField field) {
        // Always false, because a button has no value that could be missing.
        return false;
    }

    @Override
    public FieldTitlePosition getViewFieldTitlePosition(EntryField field) {
        return FieldTitlePosition.LEFT_TOP;
    }

    @Override
    public Node createCardView(EntryField field, Pane parent) {
        // Card buttons use the same label rule as table cells: the hint when set, otherwise the
        // title.
        Button button = new Button(getButtonLabel(field.getTemplate()));
        button.setMinWidth(110);
        return button;
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        Button button = new Button(getButtonLabel(field.getTemplate()));
        button.setMinWidth(110);
        return button;
    }

    /**
     * The hint serves as the button label, and it is what the "button.label" property edits. A
     * null or empty hint falls back to the title, so hint "" with title "Open" gives "Open".
     */
    private String getButtonLabel(FieldTemplate template){
        return StringUtils.isEmpty(template.getHint())?
                template.getTitle() :
                template.getHint();
    }

    @Override
    public void supervisorEntryFieldView(Pane editPane, Node card, EntryField entryField, Supplier<Entry> getCurrentEntry) {
         ((Button) card).setOnAction(event -> run(editPane, entryField.getTemplate(), getCurrentEntry.get()));
    }

    private void run(Node pane, FieldTemplate field, Entry entry){
        // The cast depends on getJsonOptionsClass returning ButtonFieldJsonOption. An action type
        // that matches no branch does nothing.
        ButtonFieldJsonOption options = (ButtonFieldJsonOption) getJsonOptions(field);
        ButtonActionType actionType = options.getActionType();
        if (actionType == ButtonActionType.URL) {
            runActionURL(options.url, entry);
        } else if (actionType == ButtonActionType.SCRIPT) {
            runActionScript(pane, field, options.getScript(), entry);
        } else if (actionType == ButtonActionType.SHARE){
            runActionShare(options.share, entry);
        }
    }

    /**
     * Each field's title is wrapped as "#{Title}" and replaced case-insensitively with its string
     * value, one field at a time in entry order. For example "q=#{name}" with a field "Name"
     * holding "Bob" becomes "q=Bob". A placeholder that matches no title stays in the text
     * unchanged.
     */
    private String replaceFieldValues(String value, Entry entry){
        for(EntryField field : entry.getFields()){
            value = StringUtils.replaceIgnoreCase(value, "#{" + field.getTemplate().getTitle() + "}", field.getStringValue());
        }
        return value;
    }

    private void runActionShare(String share, Entry entry){
        // The clipboard receives the substituted text as a plain string and replaces whatever it
        // held before.
        share = replaceFieldValues(share, entry);

        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(share);
        clipboard.setContent(content);
    }

    private void runActionScript(Node eventSource, FieldTemplate template, Trigger trigger, Entry entry){
        // The library is looked up by the template's library UUID.
        LocalLibrary lib = Database.DB.libraries().get(template.getLibUUID());
        EntryLayoutBuilder editBuilder = getEditEntryLayoutBuilder(eventSource);
        // A field saver is passed only when an edit layout builder is found for the event source
        // and it is editable, so script writes then go through updateFieldValue. In every other
        // case the scope gets null.
        TriggerScriptScope scope = scriptScope(lib, entry,
                (editBuilder!= null && editBuilder.isEditable())?editBuilder::updateFieldValue:null);

        // When no task is created the Optional is empty and nothing runs. Otherwise run is called
        // on the task directly, and success posts a ChangeEntryEvent for this entry.
        TriggersManager.INSTANCE.createScriptActionTask(scope, trigger).ifPresent(t -> {
            t.setOnSucceeded(event1 -> MementoApp.app.getEventBus().post(new ChangeEntryEvent(entry, false)).now());
            t.run();
        });
    }

    public ButtonScriptScope scriptScope(LocalLibrary library, Entry currentEntry, IScriptEntryFieldSaver fieldSaver){
        // The scope gets the library and saver at construction, and the entry is set afterwards.
        ButtonScriptScope scope = new ButtonScriptScope(library, fieldSaver);
        scope.setEntry(currentEntry);
        return scope;
    }

    @Override
    public boolean isSupportBulkEdit() {
        return false;
    }

    private void runActionURL(String url, Entry entry){
        // Field values are inserted into the URL exactly as they are before it is opened.
        url = replaceFieldValues(url, entry);
        URIUtils.openURI(url);
    }

    @Override
    public int compare(EntryField field1, EntryField field2) {
        // Returning 0 makes all button fields compare equal, which fits isSorted returning false.
        return 0;
    }

    @Override
    public String getTitle() {
        return "field.type.button";
    }

    @Override
    public boolean isSorted() {
        return false;
    }

    @Override
    public boolean isGrouped() {
        return false;
    }

    @Override
    public FieldUsage[] listRoles() {
        // The only role listed is NOT_USAGE.
        return new FieldUsage[]{FieldUsage.NOT_USAGE};
    }

    @Override
    public boolean isCanHaveValue() {
        return false;
    }

    @Override
    public boolean isSupportInnerExportValueFrom(FieldControllerBase type) {
        return false;
    }

    @Override
    public boolean isCanBeUnique() {
        return false;
    }

    @Override
    public boolean isCanBeReadonly() {
        return false;
    }

    /////////PROPERTIES//////////
    @Override
    public String getPropertiesExTitle() {
        return "trigger.action";
    }

    @Override
    public Node createPropertiesExNode(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        FXMLLoaderHelper<ButtonFieldPropertiesController> loader =
                new FXMLLoaderHelper<>("/views/button_field_properties.fxml", new ButtonFieldPropertiesController());

        // The editor controller is initialised with the template's current options, so it shows
        // the saved action.
        ButtonFieldJsonOption options = (ButtonFieldJsonOption) getJsonOptions(template);
        loader.getController().init(options, template, fieldsGetter);

        return loader.getLayout();
    }


    @Override
    public Class<? extends FieldJsonOptionBase> getJsonOptionsClass() {
        return ButtonFieldJsonOption.class;
    }

    @Override
    public List<PropertySheet.Item> getFieldProperties(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        // The single property edits the template hint, which getButtonLabel then reads.
        return new FieldPropertiesBuilder()
                .add("button.label", String.class, template.getHint(), template::setHint)
                .build();
    }

    @Override
    public FieldTableColumn<?> createTableColumn(FieldTemplate field, LocalLibrary currentLibrary) {
        // The column is typed Void because the field has no value, and its button label is fixed
        // when the column is created.
        FieldTableColumn<Void> titleColumn = new FieldTableColumn<>(field);

        // The cell's own button is passed as the event source, which lets the script path look up
        // an edit layout builder from it.
        titleColumn.setCellFactory(ButtonFieldTableCell.forTableColumn(getButtonLabel(field), (entry, button)->{
            run(button, field, entry);
        }));

        return titleColumn;
    }

    public static class ButtonFieldTableCell extends TableCell<Entry, Void> {
        private final Button button;

        public ButtonFieldTableCell(String label, BiConsumer<Entry, Button> function) {
            button = new Button(label);
            button.setFocusTraversable(false);
            // The entry is resolved from the row index at click time, so a reused cell acts on
            // whatever row it currently shows.
            button.setOnAction(event -> function.accept(getCurrentItem(), button));
        }

        public Entry getCurrentItem() {
            // Cells are reused across rows, so getIndex picks the item currently bound to this
            // cell.
            return getTableView().getItems().get(getIndex());
        }

        public static Callback<TableColumn<Entry, Void>,TableCell<Entry, Void>> forTableColumn(
                String label, BiConsumer<Entry, Button> function) {
            return list -> new ButtonFieldTableCell(label, function);
        }

        @Override
        public void updateItem(Void item, boolean empty) {
            super.updateItem(item, empty);
            // Empty rows show no button, so clicks cannot happen on rows with no entry.
            if (empty) {
                setGraphic(null);
            } else {
                setGraphic(button);
            }
        }
    }

    public static class ButtonFieldJsonOption extends FieldJsonOptionBase {
        /**
         * The default action is URL. getActionType uses valueOf, which throws
         * IllegalArgumentException for a name not in ButtonActionType.
         */
        public String type = ButtonActionType.URL.name();
        public String script;
        public String url;
        public String share;

        public ButtonActionType getActionType(){
            return ButtonActionType.valueOf(type);
        }

        /**
         * The script is kept as a JSON string. A null or empty one yields a default trigger named
         * "Script" with the BUTTON event and VIEW_ENTRY_CONTEXT moment, otherwise Gson parses it,
         * and every call returns a new Trigger.
         */
        public Trigger getScript() {
            if (StringUtils.isEmpty(script)){
                Trigger trigger = new Trigger();
                trigger.setName("Script");
                trigger.setEvent(TriggerEvents.BUTTON.name());
                trigger.setMoment(TriggerMoments.VIEW_ENTRY_CONTEXT.name());
                return trigger;
            } else {
                return new Gson().fromJson(script, Trigger.class);
            }
        }
    }

    /**
     * This action scope hands the button's field saver to the JSEntry objects it creates.
     */
    public static class ButtonScriptScope extends ActionScriptScope {
        private final IScriptEntryFieldSaver fieldSaver;

        public ButtonScriptScope(LocalLibrary library,
                                 IScriptEntryFieldSaver fieldSaver) {
            super(library);
            this.fieldSaver = fieldSaver;
        }

        @Override
        protected JSEntry createJSEntry() {
            JSEntry result = super.createJSEntry();
            // The saver may be null when the event source was not in an editable layout.
            result.setFieldSaver(fieldSaver);

            return result;
        }
    }
}
