/*
 * Tests scripts, comments and entry history on the library screen of a launched app, with a fresh
 * database in a temporary home folder for each test. store seeds one library, Books, with a choice
 * field Genre, a date-time field Read and one entry whose Genre is Prose. start closes that
 * database before launching the app, and open then selects the library and waits for its entries
 * list. Tests drive controls on the FX thread through onFx, poll the UI with waitFor, and check
 * results against the database through stored. stop shuts the app down after each test.
 */
package com.ixvara.mementofx.scripts;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static com.ixvara.mementofx.MementoAppTest.find;
import static com.ixvara.mementofx.MementoAppTest.lastWindow;
import static com.ixvara.mementofx.MementoAppTest.launch;
import static com.ixvara.mementofx.MementoAppTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.MementoAppTest;
import com.ixvara.mementofx.controllers.LibraryController;
import com.ixvara.mementofx.controllers.MainController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.dialogs.LibraryTriggersDialog;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.fields.ButtonFieldController;
import com.ixvara.mementofx.triggers.TriggersManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;

import org.fxmisc.richtext.CodeArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scripts run by the engine on the library screen, from buttons and the scripts dialog; comments
 * and the entries' history.
 */
public class ScriptsTest {
    /**
     * Script shared by the action test and the dialog test: for each entry whose Genre is Prose,
     * it sets Read to 86400000, the value the action test expects to find stored.
     */
    static final String SCRIPT = "var es = lib().entries();"
            + " for (var i = 0; i < es.length; i++) if (es[i].field('Genre') == 'Prose') es[i].set('Read', 86400000);";
    @TempDir
    Path home;
    LocalLibrary books;
    FieldTemplate genre, read;
    Entry entry;
    MainController main;

    @BeforeEach
    void store() {
        // The system property points the app launched later at the same temporary folder the
        // database uses.
        System.setProperty("mementofx.home", home.toString());
        Database.open(home.toFile());
        books = new LocalLibrary();
        books.setTitle("Books");
        books.persist();
        genre = new FieldTemplate(books.getUuid(), 1, "Genre", "ft_choice");
        // Options are raw JSON listing the two choices that the history test switches between.
        genre.setJsonOptions("{\"items\":[\"Poetry\",\"Prose\"]}");
        read = new FieldTemplate(books.getUuid(), 2, "Read", "ft_date_time");
        for (FieldTemplate f : List.of(genre, read))
            Database.DB.fields(books.getUuid()).put(f.getUuid(), f.createModel());
        entry = Entry.createEmpty(List.of(genre, read), books.getUuid());
        entry.getField(genre.getUuid()).setValue("Prose");
        // Only Genre is set, so Read starts empty and stored(read) stays null until a script
        // writes it.
        entry.persist();
    }

    LibraryController open() throws Exception {
        start();
        LibraryController screen = onFx(() -> {
            // Index 0 is Books, the only library stored.
            main.librariesList.getSelectionModel().select(0);
            return main.getLibraryController();
        });
        // Waits off the FX thread until the entries list is visible, which happens after the
        // selection.
        waitFor(() -> entriesList(screen).isVisible());
        return screen;
    }

    void start() throws Exception {
        // Closed before launch; the launched app then works with the home folder set by the system
        // property.
        Database.DB.close();
        main = launch();
    }

    static ListView<?> entriesList(LibraryController screen) {
        // The entries view is expected to be the first child of the entries container.
        return (ListView<?>) screen.entriesContainer.getChildren().get(0);
    }

    Object stored(FieldTemplate field) {
        // Reads the value straight from the database and not from the UI, so it shows only what
        // was persisted.
        return Database.DB.entries(books.getUuid()).get(entry.getUUID()).getField(field.getUuid()).getValue();
    }

    @AfterEach
    void stop() throws Exception {
        new MementoAppTest().stop();
    }

    @Test
    void libraryActionReadsOneFieldAndSetsAnother() throws Exception {
        Trigger action = new Trigger();
        action.setName("Mark read");
        // LIBRARY_CONTEXT makes the trigger an action of the library screen, which the test runs
        // by firing actionButton.
        action.setMoment(TriggerMoments.LIBRARY_CONTEXT.name());
        action.setScript(SCRIPT);
        // Triggers are stored as JSON strings under a key the test chooses.
        Database.DB.triggers(books.getUuid()).put("1", ModelUtils.gson.toJson(action));
        LibraryController screen = open();
        onFx(() -> {
            screen.actionButton.fire();
            return null;
        });
        // The entry's Genre is Prose, so the script's condition holds and Read is stored as a
        // long.
        assertEquals(86400000L, stored(read));
    }

    @Test
    void buttonScriptWritesIntoTheEditCardAndFailuresStoreNothing() throws Exception {
        open();
        Trigger trigger = new Trigger();
        trigger.setScript("set('Read', field('Genre') == 'Prose' ? 5 : 0)");
        List<EntryField> saved = new ArrayList<>();
        Entry edited = onFx(() -> {
            // The copy is built from the stored entry and takes the place of the edit card, so the
            // script's changes land on it and not in the database.
            Entry copy = Entry.create(Database.DB.entries(books.getUuid()).get(entry.getUUID()), List.of(genre, read), books.getUuid());
            // The scope gets the library, the entry being edited and a callback that receives each
            // field the script sets; get() assumes a task was built.
            TriggersManager.INSTANCE.createScriptActionTask(new ButtonFieldController().scriptScope(books, copy, saved::add), trigger)
                    .get().run();
            return copy;
        });
        // Genre is Prose, so the ternary gives 5, held on the copy as 5L.
        assertEquals(5L, edited.getField(read.getUuid()).getValue());
        // The callback received the Read field exactly once.
        assertEquals(List.of(edited.getField(read.getUuid())), saved);
        // Nothing was persisted: the database still has no Read value.
        assertNull(stored(read));

        trigger.setScript("set('Nope', 1)");
        // A script that sets a field the library lacks still builds a task; the failure shows only
        // when it runs.
        var failing = TriggersManager.INSTANCE.createScriptActionTask(new ButtonFieldController().scriptScope(books, edited, null), trigger).get();
        onFx(() -> {
            failing.run();
            return null;
        });
        // The state is read on the FX thread, where the task ran.
        assertEquals(Worker.State.FAILED, onFx(failing::getState));
        trigger.setScript(" ");
        // A blank script builds no task at all.
        assertTrue(TriggersManager.INSTANCE.createScriptActionTask(new ButtonFieldController().scriptScope(books, edited, null), trigger).isEmpty());
        // Neither the failing script nor the blank one wrote to the database.
        assertNull(stored(read));
    }

    @Test
    void scriptsDialogStoresAScriptWithAnArgumentThatTheScreenOffers() throws Exception {
        LibraryController screen = open();
        DialogPane pane = onFx(() -> {
            LibraryTriggersDialog dialog = new LibraryTriggersDialog(screen.getLibrary());
            dialog.show();
            MementoAppTest.<Button>find(dialog.getDialogPane(), "#addScript").fire();
            MementoAppTest.<TextField>find(dialog.getDialogPane(), "#scriptName").setText("Mark read");
            MementoAppTest.<CodeArea>find(dialog.getDialogPane(), "#scriptText").replaceText(SCRIPT);
            return dialog.getDialogPane();
        });
        // Fired with runLater rather than onFx, so the test thread does not wait on the argument
        // dialog; waitFor then polls for that dialog.
        Platform.runLater(() -> MementoAppTest.<Button>find(pane, "#addArgument").fire());
        // The new window counts once it differs from the scripts dialog's root and contains a
        // #title field.
        waitFor(() -> lastWindow() != pane.getScene().getRoot() && find(lastWindow(), "#title") != null);
        onFx(() -> {
            DialogPane argument = (DialogPane) lastWindow();
            MementoAppTest.<TextField>find(argument, "#title").setText("Count");
            ((Button) argument.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // The argument shows in the list once its dialog is closed with OK.
        waitFor(() -> ((ListView<?>) find(pane, "#arguments")).getItems().size() == 1);
        onFx(() -> {
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // Only one trigger is stored, so the first value is the saved script.
        Trigger stored = ModelUtils.gson.fromJson(Database.DB.triggers(books.getUuid()).values().iterator().next(), Trigger.class);
        assertEquals(List.of("Mark read", SCRIPT, "Count"), List.of(stored.getName(), stored.getScript(), stored.getArguments().get(0).mTitle));
        // Saving replaces the library controller, and the new screen shows the action button for
        // the stored script.
        waitFor(() -> main.getLibraryController() != screen && main.getLibraryController().actionButton.isVisible());
    }

    @Test
    void scriptPermissionsAreAskedForDenyLeavesTheLibraryAllowKeepsThem() throws Exception {
        // The library declares one permission, "files", stored as a JSON array string.
        books.getOptions().mScriptsPermissions = "[\"files\"]";
        books.persist();
        start();
        // Round 0 presses the prompt's first button and round 1 its second; the test treats the
        // first as deny and the second as allow.
        for (int button = 0; button < 2; button++) {
            Platform.runLater(() -> main.librariesList.getSelectionModel().select(0));
            // Selecting the library raises a permission prompt, which shows up as the last window.
            waitFor(() -> lastWindow() instanceof DialogPane);
            int pressed = button;
            onFx(() -> {
                DialogPane prompt = (DialogPane) lastWindow();
                // The prompt's text ends with the name of the permission asked for.
                assertTrue(prompt.getContentText().endsWith("files"));
                ((Button) prompt.lookupButton(prompt.getButtonTypes().get(pressed))).fire();
                return null;
            });
            // After deny no library screen opens and nothing is recorded. The selection is cleared
            // so that selecting index 0 in round 1 is a real change and raises the prompt again.
            if (button == 0) {
                waitFor(() -> main.getLibraryController() == null);
                assertFalse(Database.DB.scriptPermissions().containsKey(books.getUuid()));
                onFx(() -> {
                    main.librariesList.getSelectionModel().clearSelection();
                    return null;
                });
            }
        }
        // After allow the permission is recorded for the library and its screen opens.
        waitFor(() -> Database.DB.scriptPermissions().containsKey(books.getUuid()) && main.getLibraryController() != null);
    }

    static boolean shows(Parent root, String text) {
        // Compares whole label texts, not substrings.
        return root.lookupAll(".label").stream().anyMatch(l -> text.equals(((Labeled) l).getText()));
    }

    void press(Parent root, String id) {
        MementoAppTest.<Button>find(root, id).fire();
    }

    LibraryController select() throws Exception {
        LibraryController screen = open();
        onFx(() -> {
            // Selecting the single entry fills the entry's comments and history panes.
            entriesList(screen).getSelectionModel().select(0);
            return null;
        });
        return screen;
    }

    @Test
    void commentsAreAddedEditedDeletedAndOpenTheirEntry() throws Exception {
        LibraryController screen = select();
        // pane holds the selected entry's comments; all is the pane for all of the library's
        // comments.
        Parent pane = screen.entryComments, all = screen.commentsPane;
        ListView<?> list = find(pane, "#commentsList");
        onFx(() -> {
            MementoAppTest.<TextArea>find(pane, "#commentText").setText("Nice");
            press(pane, "#addCommentButton");
            // The library-wide pane's text control is a TextField, while the entry pane's is a
            // TextArea.
            MementoAppTest.<TextField>find(all, "#commentText").setText("About the library");
            press(all, "#addCommentButton");
            // The entry's comment is selected before saving, so the save replaces its text; the
            // store holds two comments afterwards, not three.
            list.getSelectionModel().select(0);
            MementoAppTest.<TextArea>find(pane, "#commentText").setText("Very nice");
            press(pane, "#saveCommentButton");
            return null;
        });
        List<EntryCommentModel3> stored = List.copyOf(Database.DB.comments(books.getUuid()).values());
        assertEquals(2, stored.size());
        // The entry's comment is found by its entryId; the other one is the library comment.
        EntryCommentModel3 comment = stored.stream().filter(c -> entry.getUUID().equals(c.entryId)).findFirst().get();
        assertEquals("Very nice", comment.text);
        // The entry pane lists only the entry's comment, not the library one.
        assertEquals(1, onFx(() -> list.getItems().size()));

        // All comments: opening the entry's comment selects it again.
        assertTrue(onFx(() -> {
            entriesList(screen).getSelectionModel().clearSelection();
            screen.openAllComments(null);
            ListView<?> comments = find(all, "#commentsList");
            // Picks the row whose entryId is the entry's uuid, because both comments are listed
            // and their order is not fixed by the test.
            comments.getSelectionModel().select(comments.getItems().stream().map(c -> ((EntryCommentModel3) c).entryId).toList().indexOf(entry.getUUID()));
            press(all, "#openButton");
            // Opening hides the all-comments pane and selects the entry again in the entries list.
            return !all.isVisible() && entry.equals(entriesList(screen).getSelectionModel().getSelectedItem());
        }));
        onFx(() -> {
            list.getSelectionModel().select(0);
            press(pane, "#deleteCommentButton");
            return null;
        });
        // Deleting leaves only the library comment, whose entryId is "root".
        assertEquals(List.of("root"), Database.DB.comments(books.getUuid()).values().stream().map(c -> c.entryId).toList());
        assertEquals(0, onFx(() -> list.getItems().size()));
    }

    @Test
    void historyShowsARevisionAndRevertsToIt() throws Exception {
        LibraryController screen = select();
        Parent card = (Parent) screen.entryComments.getScene().lookup("#entryContainer");
        onFx(() -> {
            Entry changed = Entry.create(Database.DB.entries(books.getUuid()).get(entry.getUUID()), ModelUtils.getFields(books.getUuid()), books.getUuid());
            changed.getField(genre.getUuid()).setValue("Poetry");
            // Waits a few milliseconds before persisting, so the change is stored at a later time
            // than the original.
            Thread.sleep(5);
            changed.persist();
            // Posting ChangeEntryEvent makes the open card redraw with Poetry.
            MementoApp.app.getEventBus().post(new ChangeEntryEvent(changed, false)).now();
            return null;
        });
        waitFor(() -> shows(card, "Poetry"));
        ListView<?> history = find(screen.entryComments, "#historyList");
        onFx(() -> {
            MementoAppTest.<TitledPane>find(screen.entryComments, "#historyPane").setExpanded(true);
            // Index 1 is the older revision, which still holds Prose; selecting it shows the
            // revision toolbar and shows that revision on the card.
            history.getSelectionModel().select(1);
            return null;
        });
        // Two revisions exist by now: the original and the Poetry change.
        waitFor(() -> history.getItems().size() == 2 && screen.entryRevisionToolbar.isVisible() && shows(card, "Prose"));
        onFx(() -> {
            press(screen.entryRevisionToolbar, "#revertButton");
            return null;
        });
        assertEquals("Prose", stored(genre));
        // Reverting adds a third revision and keeps the other two, and it hides the toolbar.
        waitFor(() -> !screen.entryRevisionToolbar.isVisible() && history.getItems().size() == 3 && shows(card, "Prose"));
    }
}
