/*
 * Supplies the globals of a script the user runs by hand over one library. Callers set the entry
 * and the selected entries before the task runs. TriggersManager calls prepare before it builds
 * the task, fill when the script starts, and succeeded once the script ends.
 */
package com.ixvara.mementofx.triggers;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.mementofx.client.PushEntriesService;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.triggers.objects.JSEntry;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;

import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.layout.AnchorPane;

import org.mozilla.javascript.Scriptable;

/**
 * The scope of a script run by the user: a library action, bulk action or button. The script
 * sees entry(), field(title), set(title, value), selectedEntries(), lib().entries() and arg(title).
 */
public class ActionScriptScope extends TriggerScriptScope {
    private final LocalLibrary library;
    private Entry entry;
    /**
     * Stays empty until setSelectedEntries is called, so selectedEntries() then gives the script
     * an empty array.
     */
    private List<Entry> selectedEntries = List.of();
    private JSEntry arguments;

    public ActionScriptScope(LocalLibrary library) {
        this.library = library;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public void setSelectedEntries(List<Entry> selectedEntries) {
        // The list is copied, so later changes to the caller's list do not reach the script;
        // List.copyOf throws on a null list or a null element.
        this.selectedEntries = List.copyOf(selectedEntries);
    }

    /**
     * The script's object for the current entry.
     */
    protected JSEntry createJSEntry() {
        return entry != null ? new JSEntry(entry) : null;
    }

    /**
     * Asks the trigger's arguments in an entry editor made of them; arg(title) reads them.
     */
    @Override
    protected boolean prepare(Trigger trigger) {
        if (trigger.getArguments().isEmpty())
            return true;
        // This library exists only for the dialog: its uuid ties the argument field templates to
        // the empty entry that holds their values.
        LocalLibrary argumentsLibrary = new LocalLibrary();
        Entry values = Entry.createEmpty(trigger.getArguments().stream()
                .map(m -> new FieldTemplate(m, argumentsLibrary.getUuid())).toList(), argumentsLibrary.getUuid());
        AnchorPane card = new AnchorPane();
        new EntryLayoutBuilder(argumentsLibrary, new EntryLayoutBuilder.EditEntryFieldBuilder(), null, "edit_entry_layout_type")
                .showEntry(card, values);
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle(trigger.getName());
        dialog.getDialogPane().setContent(card);
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        // The editor writes into values, so arg(title) reads what the user typed once the dialog
        // closes.
        arguments = new JSEntry(values);
        // Only OK lets the script run; Cancel or any other way of closing the dialog returns
        // false.
        return dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent();
    }

    /**
     * Pushes the entries the script changed.
     */
    @Override
    protected void succeeded() {
        new PushEntriesService(library).start();
    }

    @Override
    protected void fill(Scriptable global) {
        // Made once per run, so entry(), field and set all work on one JSEntry of the entry set
        // before fill; a later setEntry does not reach a running script.
        JSEntry current = createJSEntry();
        define(global, "entry", args -> current);
        define(global, "field", args -> current.field((String) args[0]));
        // The JSEntry from createJSEntry gets no field saver, so each write persists the entry at
        // once and stores numbers as Long; the script gets null back.
        define(global, "set", args -> {
            current.set((String) args[0], args[1]);
            return null;
        });
        define(global, "selectedEntries", args -> selectedEntries.stream().map(JSEntry::new).toArray());
        define(global, "lib", args -> new JSLibrary());
        define(global, "arg", args -> arguments.field((String) args[0]));
    }

    /**
     * The library as a script sees it.
     */
    public class JSLibrary {
        public String title() {
            return library.getTitle();
        }

        /**
         * The library's entries that are not in the trash.
         */
        public Object[] entries() {
            // Rebuilds each stored entry with the library's current field templates and keeps
            // those of normal status, so each call gives a fresh snapshot.
            return Database.DB.entries(library.getUuid()).values().stream()
                    .map(e -> Entry.create(e, ModelUtils.getFields(library.getUuid()), library.getUuid()))
                    .filter(e -> e.getStatus() == Entry.STATUS_NORMAL).map(JSEntry::new).toArray();
        }
    }
}
