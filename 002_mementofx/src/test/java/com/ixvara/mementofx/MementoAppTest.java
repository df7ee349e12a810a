/*
 * Drives the whole program end to end: each test points mementofx.home at a fresh temp folder, may
 * seed the store first, then launches the app as its launcher does and works its windows through
 * node ids, button fires and key events. Every touch of the scene goes through onFx so it runs on
 * the FX thread, and waitFor polls on that thread for work the program finishes in later steps.
 * The teardown in stop hides all windows and stops the app; one test also calls it halfway, then
 * launches again on the same home to check what was persisted.
 */
package com.ixvara.mementofx;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.memento.client3.CloudAccount;
import com.ixvara.memento.client3.CloudServer;
import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.MementoUploadLibraryCommand3;
import com.ixvara.memento.client3.model.EntryModel3;
import com.ixvara.mementofx.controllers.EditLibraryController;
import com.ixvara.mementofx.controllers.MainController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start, and libraries made through the program's windows, with a temp mementofx.home.
 */
public class MementoAppTest {
    /**
     * JUnit makes a new empty folder for each test, so libraries stored by one test never show up
     * in another.
     */
    @TempDir
    Path home;

    @BeforeEach
    void setHome() {
        // Set before launch so both the app and Database.open use the temp folder; a system
        // property lasts for the whole JVM, so each test overwrites it with its own folder.
        System.setProperty("mementofx.home", home.toString());
    }

    /** Closes every window and the store, as the program's end does. */
    @AfterEach
    public void stop() throws Exception {
        onFx(() -> {
            // Copied first because hiding a window takes it out of Window.getWindows(), which
            // would change the list while it is being walked.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            // The app is null when the test failed before launching.
            if (MementoApp.app != null)
                MementoApp.app.stop();
            // Cleared so the next launch installs its own instance and a second stop finds nothing
            // left to stop.
            MementoApp.app = null;
            return null;
        });
    }

    /** Starts the program as its launcher does and returns its main window's controller. */
    public static MainController launch() throws Exception {
        return onFx(() -> {
            // Stages may only be made on the FX thread; the controller is then read through the
            // static MementoApp.app rather than from the new instance.
            new MementoApp().start(new Stage());
            return MementoApp.app.getMainController();
        });
    }

    /** Stores a library before the start (in home): its title and one choice field. */
    public static LocalLibrary storeLibrary(Path home) {
        // The store is opened and closed here, outside the program, so this must be called before
        // launch, which opens the same home again.
        Database.open(home.toFile());
        LocalLibrary library = new LocalLibrary();
        library.setTitle("Books");
        library.setModelVersion(1);
        library.persist();
        FieldTemplate genre = new FieldTemplate(library.getUuid(), 1, "Genre", "ft_choice");
        genre.setJsonOptions("{\"items\":[\"Poetry\",\"Prose\"]}");
        // The choice field is written straight into the library's field map, keyed by the
        // template's uuid.
        Database.DB.fields(library.getUuid()).put(genre.getUuid(), genre.createModel());
        // Closing releases the store files so the program started next can open them.
        Database.DB.close();
        return library;
    }

    /** The newest window's root. */
    public static Parent lastWindow() {
        List<Window> windows = Window.getWindows();
        // The last entry of Window.getWindows() is taken as the newest; with no window open this
        // throws.
        return windows.get(windows.size() - 1).getScene().getRoot();
    }

    public static <T extends Node> T find(Parent root, String id) {
        // lookup takes a CSS selector such as "#libraryTitle" and returns the first match or null;
        // the cast is unchecked, so a wrong type only fails where the caller uses the node.
        @SuppressWarnings("unchecked") T node = (T) root.lookup(id);
        return node;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        // Up to 100 checks with 100 ms sleeps, about ten seconds; the assignment inside the loop
        // condition keeps the last answer for the assert.
        for (int i = 0; i < 100 && !(met = onFx(condition)); i++)
            Thread.sleep(100);
        assertTrue(met);
    }

    @Test
    void startShowsTheLocalLibraries() throws Exception {
        storeLibrary(home);
        MainController main = launch();
        assertTrue(onFx(() -> main.librariesList.getScene().getWindow().isShowing()));
        assertEquals(List.of("Books"), onFx(() -> main.librariesList.getItems().stream().map(LocalLibrary::getTitle).toList()));
        // Opening a library adds its menu items; the welcome screen takes them away again.
        assertTrue(onFx(() -> {
            // Selecting the row is what opens the library, and the menus are checked in the same
            // FX step.
            main.librariesList.getSelectionModel().select(0);
            return main.getLibraryController() != null && !main.editMenu.getItems().isEmpty() && !main.viewMenu.getItems().isEmpty();
        }));
        assertTrue(onFx(() -> {
            main.gotoWelcome();
            return main.getLibraryController() == null && main.editMenu.getItems().isEmpty() && main.content.getChildren().contains(main.welcome);
        }));
    }

    @Test
    void createsALibraryWithFieldsThatOutlivesARestart() throws Exception {
        MainController main = launch();
        onFx(() -> {
            // The editor opens as a new window whose root is the EditLibraryController itself, so
            // lastWindow can be cast to it.
            main.onNewLibrary(null);
            EditLibraryController editor = (EditLibraryController) lastWindow();
            assertTrue(editor.saveButton.isDisabled());
            MementoAppTest.<TextField>find(editor, "#libraryTitle").setText("Poems");
            // Index 1 of the type list; after the restart the field is expected to come back as
            // ft_choice.
            MementoAppTest.<ChoiceBox<?>>find(editor, "#fieldType").getSelectionModel().select(1);
            MementoAppTest.<Button>find(editor, "#addFieldButton").fire();
            MementoAppTest.<TextField>find(editor, "#fieldTitle").setText("Form");
            MementoAppTest.<CheckBox>find(editor, "#fieldRequired").setSelected(true);
            editor.saveButton.fire();
            return null;
        });
        // The new library is listed and opened once saved.
        waitFor(() -> main.getLibraryController() != null);
        assertEquals("Poems", onFx(() -> main.getLibraryController().getLibrary().getTitle()));
        // Stopping mid-test closes the windows and the store; the second launch reads the same
        // temp home, so the title and field must have been written to disk.
        stop();

        MainController restarted = launch();
        LocalLibrary poems = onFx(() -> restarted.librariesList.getItems().get(0));
        assertEquals("Poems", poems.getTitle());
        List<FieldTemplate> fields = ModelUtils.getFields(poems.getUuid());
        assertEquals("Form", fields.get(0).getTitle());
        assertTrue(fields.get(0).isRequired());
        assertEquals("ft_choice", fields.get(0).getType());
    }

    @Test
    void f5PullsWhatTheServerGotWhileTheLibraryIsOpen() throws Exception {
        LocalLibrary books = storeLibrary(home);
        // The server keeps its data in a folder under the same home.
        CloudServer server = new CloudServer(home.resolve("server").toFile());
        server.uploadLibrary(CloudAccount.getLogin(), new MementoUploadLibraryCommand3.UploadLibrary(books.getUuid(), "Books", null, 0, 1));
        MainController main = launch();
        assertTrue(onFx(() -> {
            main.librariesList.getSelectionModel().select(0);
            // F5 is registered in a later FX step, which must find the entries in the scene without a layout pulse first.
            return main.getLibraryController().entriesContainer.getScene() != null;
        }));
        // The pull of the opening is done before the server gets the entry.
        waitFor(() -> Database.DB.libraryOptionsInt(books.getUuid()).containsKey("cloud_revision"));
        // The entry is pushed straight into the server, so the open library can only learn of it
        // by pulling.
        Entry poem = Entry.createEmpty(ModelUtils.getFields(books.getUuid()), books.getUuid());
        MementoPushCommand3.PushAttr attr = new MementoPushCommand3.PushAttr();
        attr.mEntries.add(new EntryModel3(poem.getUUID(), ModelUtils.gson.toJson(poem)));
        server.push(CloudAccount.getLogin(), books.getUuid(), attr);
        onFx(() -> {
            // The event is fired at the list node; JavaFX sends it down the scene's dispatch
            // chain, so a handler on the scene or any parent of the list sees it.
            Event.fireEvent(main.librariesList, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false));
            return null;
        });
        // Passes only once the pull started by F5 has stored the pushed entry locally.
        waitFor(() -> Database.DB.entries(books.getUuid()).containsKey(poem.getUUID()));
    }
}
