/*
 * Runs the desktop application and opens its windows. start sets the static app, opens the
 * database in the home folder, loads the main view and shows a 1100x700 window; stop closes that
 * database. Code elsewhere reaches the event bus and the main controller through app, so it must
 * run after start. Each edit or view window is a new 600x600 stage. Save in the edit windows runs
 * a callback that persists the data, starts a PushEntriesService and posts an event synchronously,
 * before the stage closes.
 */
package com.ixvara.mementofx;

import com.ixvara.memento.client3.CloudBilling;
import com.ixvara.mementofx.client.PushEntriesService;
import com.ixvara.mementofx.controllers.EditLibraryController;
import com.ixvara.mementofx.controllers.MainController;
import com.ixvara.mementofx.controllers.ViewEntryPageController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.events.ChangeLibraryEvent;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.mementofx.utils.URIUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import net.engio.mbassy.bus.MBassador;

/**
 * The application. Its one instance is app; every event goes through its event bus.
 */
public class MementoApp extends Application {
    /**
     * Null until JavaFX calls start, so static callers must run after launch.
     */
    public static MementoApp app;

    /**
     * post(...).now() delivers on the calling thread, so listeners have finished before the post
     * call returns.
     */
    private final MBassador<Object> eventBus = new MBassador<>();
    /**
     * Null before start; set from the loader of main.fxml.
     */
    private MainController mainController;

    /**
     * The data folder: the system property mementofx.home, by default ~/.mementofx.
     */
    public static File getHomeFolder() {
        // With the property unset and user.home set to /u, the result is /u/.mementofx. The folder
        // is not created here.
        return new File(System.getProperty("mementofx.home", System.getProperty("user.home") + "/.mementofx"));
    }

    @Override
    public void start(Stage primaryStage) {
        // Set before the database and views are loaded, so code run while they load can already
        // reach this instance.
        app = this;
        // Opened before the main view loads; stop and the edit methods rely on Database.DB.
        Database.open(getHomeFolder());
        FXMLLoaderHelper<MainController> loader = new FXMLLoaderHelper<>("/views/main.fxml");
        // Kept here as well: the event bus holds its listeners weakly.
        mainController = loader.getController();
        primaryStage.setTitle("MementoFX");
        primaryStage.setScene(new Scene(loader.getLayout(), 1100, 700));
        primaryStage.show();
    }

    @Override
    public void stop() {
        // Closes the database that start opened.
        Database.DB.close();
    }

    public MBassador<Object> getEventBus() {
        return eventBus;
    }

    public MainController getMainController() {
        return mainController;
    }

    /**
     * Opens the help page of topic in the browser; the base address is help.url in /settings.properties.
     */
    public static void openHelp(String topic) {
        // The properties are read again on every call and are not kept.
        Properties settings = new Properties();
        try (InputStream in = MementoApp.class.getResourceAsStream("/settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new UncheckedIOException(e);
        }
        // The topic is appended to the base text as it is, with no separator added.
        URIUtils.openURI(settings.getProperty("help.url") + topic);
    }

    /**
     * Analytics are not rebuilt: this stand-in sends nothing.
     */
    public void gaEventHit(String category, String action, String label) {
    }

    /**
     * True while the user has not paid.
     */
    public boolean isLite() {
        // Inverts the billing state, so a paid user is never lite.
        return !CloudBilling.GET.isPaid();
    }

    /**
     * Opens the entry in an edit card. A stored entry is read again, so Cancel leaves the shown one
     * as it was; Save persists and pushes it and posts a ChangeEntryEvent.
     */
    public void openEditEntry(LocalLibrary library, Entry entry) {
        // stored is null when the library's entry store holds nothing under this UUID.
        Object stored = Database.DB.entries(library.getUuid()).get(entry.getUUID());
        // A stored entry is rebuilt from its record with the library's current field templates.
        // Otherwise the given object itself is the one edited.
        Entry edited = stored != null ? Entry.create(stored, ModelUtils.getFields(library.getUuid()), library.getUuid()) : entry;
        AnchorPane card = new AnchorPane();
        new EntryLayoutBuilder(library, new EntryLayoutBuilder.EditEntryFieldBuilder(), null, "edit_entry_layout_type")
                .showEntry(card, edited);
        // Persist comes first, so the push and the event listeners see the saved state.
        openSaveStage(library.getTitle(), card, () -> {
            edited.persist();
            new PushEntriesService(library).start();
            // now() makes listeners run before openSaveStage closes the stage.
            eventBus.post(new ChangeEntryEvent(edited, false)).now();
        });
    }

    /**
     * Edits several entries at once: each field whose include box is checked gets the value set
     * here in every entry.
     */
    public void openBulkEditEntriesStage(LocalLibrary library, List<Entry> entries, Collection<FieldTemplate> fields) {
        // Copied so that later changes to the caller's list don't change which entries are
        // written.
        List<Entry> edited = new ArrayList<>(entries);
        // A scratch entry that only holds the values typed in the form. It is never persisted
        // itself.
        Entry values = Entry.createEmpty(fields, library.getUuid());
        ViewEntryPageController page = new FXMLLoaderHelper<>("/views/view_entry_page.fxml", new ViewEntryPageController()).getController();
        // The supplier ignores its argument and always returns values, so everything typed lands
        // in that one scratch entry.
        page.setEntry(current -> values, null, new EntryLayoutBuilder.EditEntryFieldBuilder(), true);
        openSaveStage(library.getTitle(), new ScrollPane(page), () -> {
            // Example: three entries, with field A checked and field B unchecked. All three get
            // the form's A value, and each keeps its own B. Every entry must have a field for each
            // checked UUID.
            page.getBulkIncludeFields().forEach((uuid, include) -> {
                if (include.get())
                    edited.forEach(e -> e.getField(uuid).setValue(values.getField(uuid).getValue()));
            });
            // Every entry is persisted, even when no box is checked.
            edited.forEach(Entry::persist);
            new PushEntriesService(library).start();
            // One library-wide event rather than one per entry, since many entries may have
            // changed.
            eventBus.post(new ChangeLibraryEvent(library, true)).now();
        });
    }

    /**
     * Enter fires Save (the default button) and Escape fires Cancel (the cancel button).
     */
    private void openSaveStage(String title, Node content, Runnable onSave) {
        Button save = new Button("Save");
        save.setDefaultButton(true);
        Button cancel = new Button("Cancel");
        cancel.setCancelButton(true);
        // The BorderPane arguments are center, top, right, bottom and left, so the content fills
        // the centre and the toolbar sits at the bottom.
        Stage stage = openStage(title, new BorderPane(content, null, null, new ToolBar(save, cancel), null));
        save.setOnAction(event -> {
            // If onSave throws, close is never reached and the window stays open.
            onSave.run();
            stage.close();
        });
        cancel.setOnAction(event -> stage.close());
    }

    /**
     * A read-only card with no Save, so nothing is persisted or posted.
     */
    public void openViewEntry(LocalLibrary library, Entry entry) {
        AnchorPane card = new AnchorPane();
        new EntryLayoutBuilder(library, new EntryLayoutBuilder.ViewEntryFieldBuilder(), null, "view_entry_layout_type")
                .showEntry(card, entry);
        openStage(library.getTitle(), card);
    }

    public void openEditLibrary(LocalLibrary library) {
        FXMLLoaderHelper<EditLibraryController> loader = new FXMLLoaderHelper<>("/views/edit_library.fxml", new EditLibraryController());
        // The controller gets the library and its current fields before the stage is shown.
        loader.getController().setLibrary(library, ModelUtils.getFields(library.getUuid()));
        // The colours of the button fields' script editor.
        openStage(library.getTitle(), loader.getLayout()).getScene().getStylesheets().add("/css/scripts.css");
    }

    /**
     * Windows are non-modal and shown at once. The stage is returned so callers can add
     * stylesheets or close it.
     */
    private Stage openStage(String title, Parent layout) {
        Stage stage = new Stage();
        stage.setTitle(title);
        stage.setScene(new Scene(layout, 600, 600));
        stage.show();
        return stage;
    }
}
