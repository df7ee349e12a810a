/*
 * Drives the library screen end to end. Each test starts from a library written by storeLibrary
 * into a temporary home, plus one stored action for the library-context moment. It then launches
 * the app, selects the first library and waits for the entries list. Tests act on the JavaFX
 * thread through onFx, press buttons in the newest window found by lastWindow, and check both the
 * widgets and what Database.DB holds. The helpers assume the edit window shows the genre choice
 * first, and storedGenre assumes the library holds at most one entry.
 */
package com.ixvara.mementofx.controllers;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static com.ixvara.mementofx.MementoAppTest.find;
import static com.ixvara.mementofx.MementoAppTest.lastWindow;
import static com.ixvara.mementofx.MementoAppTest.launch;
import static com.ixvara.mementofx.MementoAppTest.storeLibrary;
import static com.ixvara.mementofx.MementoAppTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.MementoAppTest;
import com.ixvara.mementofx.aggr.CalcAggregationService;
import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.nio.file.Path;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library screen: entries, the library's structure and the aggregation bar.
 */
public class LibraryControllerTest {
    /**
     * JUnit makes a fresh directory for each test, and it becomes the app home, so no test sees
     * another's entries or options.
     */
    @TempDir
    Path home;
    LocalLibrary books;
    LibraryController screen;

    @BeforeEach
    void openLibrary() throws Exception {
        // The home property is set before the database opens and before launch, so the stored
        // library and the launched app use the same directory.
        System.setProperty("mementofx.home", home.toString());
        books = storeLibrary(home);
        Database.open(home.toFile());
        // The trigger's moment is LIBRARY_CONTEXT, which is why the first test expects it on the
        // screen's action button.
        Trigger action = new Trigger();
        action.setName("Stamp");
        action.setMoment(TriggerMoments.LIBRARY_CONTEXT.name());
        // The action is stored as JSON under key 1 in the library's trigger store, before the app
        // reads anything.
        Database.DB.triggers(books.getUuid()).put("1", ModelUtils.gson.toJson(action));
        // The database is closed again before launch, which opens it itself; later Database.DB
        // calls in the tests use that instance.
        Database.DB.close();
        MainController main = launch();
        // The selection and the read of the controller happen in one FX call, so the controller
        // returned is the one the selection loaded.
        screen = onFx(() -> {
            main.librariesList.getSelectionModel().select(0);
            return main.getLibraryController();
        });
        // Waiting here matters because entriesList casts the container's first child, which must
        // exist and be shown before any test reads it.
        waitFor(() -> entriesList().isVisible());
    }

    @AfterEach
    void stop() throws Exception {
        // A new MementoAppTest is made only to call its stop, so the next test can launch the app
        // afresh.
        new MementoAppTest().stop();
    }

    /**
     * The container's first child is taken as the list view, so this cast only holds while the
     * screen shows the list layout.
     */
    ListView<?> entriesList() {
        return (ListView<?>) screen.entriesContainer.getChildren().get(0);
    }

    /**
     * Matches by exact text among all nodes with the label style class under root; it does not
     * match partial text.
     */
    static boolean shows(Parent root, String text) {
        return root.lookupAll(".label").stream().anyMatch(l -> text.equals(((Labeled) l).getText()));
    }

    /** Sets the genre in the newest edit window and presses its Save or Cancel. */
    static void edit(String genre, String button) {
        // The newest window is the one the call just before opened, so edit must follow the call
        // that opens the edit window.
        Parent window = lastWindow();
        MementoAppTest.<ChoiceBox<String>>find(window, ".choice-box").setValue(genre);
        // The first button whose text equals button gets an ActionEvent, which runs its action
        // handler; get throws if no button matches.
        window.lookupAll(".button").stream().filter(b -> button.equals(((Button) b).getText())).findFirst().get()
                .fireEvent(new javafx.event.ActionEvent());
    }

    String storedGenre() {
        // Takes the first stored entry, which is only meaningful while the library holds one
        // entry; its value for the first field template is cast to String.
        Entry stored = Database.DB.entries(books.getUuid()).values().iterator().next();
        return (String) stored.getField(ModelUtils.getFields(books.getUuid()).get(0).getUuid()).getValue();
    }

    @Test
    void createsEditsAndViewsEntries() throws Exception {
        // Opening remembers the access time; the one stored action shows as a button.
        assertTrue(Database.DB.librariesAccessTime().containsKey(books.getUuid()));
        // With exactly one library-context action the screen shows a single button and hides the
        // menu button.
        assertTrue(onFx(() -> screen.actionButton.isVisible() && !screen.actionMenuButton.isVisible()));

        onFx(() -> {
            // createEntry opens the edit window, and edit fills and saves it within the same FX
            // call.
            screen.createEntry(null);
            edit("Poetry", "Save");
            return null;
        });
        // Waiting covers the reload of both the list and the entry card after the save.
        waitFor(() -> entriesList().getItems().size() == 1 && shows(screen.entryContainer, "Poetry"));
        // The one selected entry is no favourite: only "add" is offered.
        assertTrue(onFx(() -> screen.entryActionToolbarController.addToFavoriteButton.isVisible()
                && !screen.entryActionToolbarController.removeFromFavoriteButton.isVisible()));

        // Cancel must leave both the stored value and the listed entry as Poetry, as the next two
        // checks show.
        onFx(() -> {
            screen.entryActionToolbarController.editButton.fire();
            edit("Prose", "Cancel");
            return null;
        });
        assertEquals("Poetry", storedGenre());
        assertEquals("Poetry", onFx(() -> ((Entry) entriesList().getItems().get(0)).getName()));

        onFx(() -> {
            screen.entryActionToolbarController.editButton.fire();
            edit("Prose", "Save");
            return null;
        });
        waitFor(() -> shows(screen.entryContainer, "Prose"));
        assertEquals("Prose", storedGenre());

        assertTrue(onFx(() -> {
            // openViewEntry opens a new window, read as lastWindow in the same FX call.
            MementoApp.app.openViewEntry(screen.getLibrary(), (Entry) entriesList().getItems().get(0));
            return shows(lastWindow(), "Prose");
        }));

        // The divider position is kept as a percentage.
        assertEquals(30, onFx(() -> {
            // The option is read in the same FX call, so the divider listener stores it at once;
            // 0.305 comes back as the whole number 30.
            screen.splitPane.getDividers().get(0).setPosition(0.305);
            return Database.DB.libraryOptionsInt(books.getUuid()).get("library_layouts_divider_position");
        }));
    }

    @Test
    void bulkEditSetsTheIncludedFieldsInEveryEntry() throws Exception {
        FieldTemplate genre = ModelUtils.getFields(books.getUuid()).get(0);
        // Two empty entries with only the genre field; its value starts as null, which the first
        // pass checks.
        List<Entry> entries = List.of(Entry.createEmpty(List.of(genre), books.getUuid()), Entry.createEmpty(List.of(genre), books.getUuid()));
        entries.forEach(Entry::persist);
        // The first pass leaves the genre's include box unticked and the second ticks it, so only
        // an included field gets the new value.
        for (boolean include : new boolean[] {false, true}) {
            onFx(() -> {
                MementoApp.app.openBulkEditEntriesStage(books, entries, List.of(genre));
                // The bulk window's first check box is taken as the genre's include box.
                MementoAppTest.<CheckBox>find(lastWindow(), ".check-box").setSelected(include);
                edit("Prose", "Save");
                return null;
            });
            // Without include both values stay null; Arrays.asList is used because List.of rejects
            // null elements.
            assertEquals(include ? List.of("Prose", "Prose") : java.util.Arrays.asList(null, null), Database.DB.entries(books.getUuid())
                    .values().stream().map(e -> e.getField(genre.getUuid()).getValue()).toList());
        }
    }

    @Test
    void newFieldsGiveOldEntriesDefaultsAndRemovedOnesAreMarkedDeleted() throws Exception {
        FieldTemplate genre = ModelUtils.getFields(books.getUuid()).get(0);
        // An entry stored before the change shows that existing entries get a value for the field
        // added later.
        Entry.createEmpty(List.of(genre), books.getUuid()).persist();
        Parent editor = onFx(() -> {
            MementoApp.app.openEditLibrary(screen.getLibrary());
            Parent window = lastWindow();
            ListView<?> fields = find(window, "#fieldsList");
            // Selecting row 0 and removing it drops the library's only field, genre.
            fields.getSelectionModel().select(0);
            MementoAppTest.<Button>find(window, "#removeFieldButton").fire();
            // The first type in the choice is the one expected back below as ft_date_time.
            MementoAppTest.<ChoiceBox<?>>find(window, "#fieldType").getSelectionModel().select(0);
            MementoAppTest.<Button>find(window, "#addFieldButton").fire();
            ((EditLibraryController) window).saveButton.fire();
            return window;
        });
        // Saving closes the editor; waiting for that ensures the fields are stored before they are
        // read back.
        waitFor(() -> !editor.getScene().getWindow().isShowing());

        FieldTemplate added = ModelUtils.getFields(books.getUuid()).get(0);
        assertEquals("ft_date_time", added.getType());
        // The removed template stays in the store with mDeleted set, while getFields at index 0
        // now returns the new field.
        assertTrue(Database.DB.fields(books.getUuid()).get(genre.getUuid()).mDeleted);
        assertNotNull(Database.DB.entries(books.getUuid()).values().iterator().next().getField(added.getUuid()));
    }

    @Test
    void aggregationCountsEntriesAndFindsTheLeastAndGreatestDate() throws Exception {
        // This template is built here and never stored; the service works only on the field list
        // it is passed.
        FieldTemplate read = new FieldTemplate(books.getUuid(), 2, "Read", "ft_date_time");
        List<Entry> entries = List.of(Entry.createEmpty(List.of(read), books.getUuid()), Entry.createEmpty(List.of(read), books.getUuid()),
                Entry.createEmpty(List.of(read), books.getUuid()));
        // Three days and one day in milliseconds; the third entry stays empty yet still counts
        // toward Entries: 3.
        entries.get(0).getFields().get(0).setValue(3 * 86_400_000L);
        entries.get(1).getFields().get(0).setValue(86_400_000L);
        CalcAggregationService service = onFx(() -> {
            // The service is made and started on the FX thread, as a JavaFX Service requires for
            // starting.
            var s = new CalcAggregationService(new LibraryAccessManager(books, FXCollections.observableArrayList()));
            s.calc(List.of(read), entries);
            return s;
        });
        // getValue stays null until the background task succeeds.
        waitFor(() -> service.getValue() != null);
        // The expected strings come from the entries' own formatting, so the check does not depend
        // on locale or time zone.
        String early = entries.get(1).getFields().get(0).getStringValue(), late = entries.get(0).getFields().get(0).getStringValue();
        assertEquals(List.of("Entries: 3", "Read Min: " + early, "Read Max: " + late), onFx(service::getValue));
        // Makes sure Min and Max text really differ, so the order check above cannot pass with
        // both sides showing one value.
        assertFalse(early.equals(late));
    }
}
