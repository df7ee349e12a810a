/*
 * Tests how EntryLayoutBuilder lays out an entry card for viewing and for editing, what the card's
 * button does, and how the list view selects entries. show creates seven templates in the order
 * Name, Color, When, Group, Owner, Note, Go, fills an entry and renders it into an AnchorPane that
 * has a Scene, so lookups by style class work. The templates and the entry are kept in fields so
 * tests can read them back after show. Each test opens a database in a temporary folder and closes
 * it afterwards.
 */
package com.ixvara.mementofx.ui;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static com.ixvara.mementofx.MementoAppTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.controllers.library.EntriesViewType;
import com.ixvara.mementofx.controllers.library.IEntriesView;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.fields.ButtonFieldController;
import com.ixvara.mementofx.fields.ChoiceFieldControllerBase;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntryCardTest {
    @TempDir
    File home;
    /**
     * Shared by field and show. Its size gives the next field's position, so the indexes the tests
     * use match the order of creation.
     */
    private final List<FieldTemplate> templates = new ArrayList<>();
    private Entry entry;

    @BeforeEach
    void open() {
        Database.open(home);
    }

    @AfterEach
    void close() {
        Database.DB.close();
    }

    private FieldTemplate field(String title, String type) {
        FieldTemplate t = new FieldTemplate("lib", templates.size(), title, type);
        templates.add(t);
        return t;
    }

    /** Name (map, required), Color (choice), When (date), Group (subheader), Owner and Note (user), Go (button). */
    private AnchorPane show(EntryLayoutBuilder.IEntryFieldBuilder builder) {
        field("Name", "ft_map").setRequired(true);
        FieldTemplate color = field("Color", "ft_choice");
        ChoiceFieldControllerBase.ChoiceJsonOptions choices = new ChoiceFieldControllerBase.ChoiceJsonOptions();
        choices.items = List.of("red", "blue");
        color.getController().saveJsonOptions(color, choices);
        field("When", "ft_date_time");
        field("Group", "ft_subheader");
        field("Owner", "ft_user");
        field("Note", "ft_user");
        FieldTemplate go = field("Go", "ft_button");
        ButtonFieldController.ButtonFieldJsonOption options = (ButtonFieldController.ButtonFieldJsonOption) go.getController().getJsonOptions(go);
        // The address uses #{When} and a lower-case #{name}; the button test expects name to be
        // filled with the Name field's value, Home.
        options.url = "https://example.org/find?d=#{When}&q=#{name}";
        go.getController().saveJsonOptions(go, options);
        entry = Entry.createEmpty(templates, "lib");
        // Values by index: 0 is Name, 1 is Color and 4 is Owner, while When and Note stay empty.
        entry.getFields().get(0).setValue("Home");
        entry.getFields().get(1).setValue("red");
        entry.getFields().get(4).setValue("bob");
        AnchorPane pane = new AnchorPane();
        // The Scene is needed before applyCss; the lookups by style class rely on it.
        new Scene(pane);
        new EntryLayoutBuilder(new LocalLibrary(), builder, null, "k").showEntry(pane, entry);
        pane.applyCss();
        return pane;
    }

    private static List<String> labels(Node node) {
        return node.lookupAll(".label").stream().map(n -> ((Label) n).getText()).collect(Collectors.toList());
    }

    @Test
    void viewCardShowsValuesGroupedUnderSubheader() throws Exception {
        onFx(() -> {
            AnchorPane pane = show(new EntryLayoutBuilder.ViewEntryFieldBuilder());
            List<String> texts = labels(pane);
            assertTrue(texts.containsAll(List.of("Name", "Home", "Color", "red")), texts.toString());
            // The view card leaves out the empty fields When and Note, and shows no required
            // marker.
            assertFalse(texts.contains("When") || texts.contains("Note") || texts.contains("*"), texts.toString());
            TitledPane group = (TitledPane) pane.lookup(".titled-pane");
            assertEquals("Group", group.getText());
            // Owner's value bob comes after the Group subheader, so it sits inside that titled
            // pane.
            assertTrue(labels(group.getContent()).contains("bob"));
            Button go = (Button) group.getContent().lookup(".button");
            // The button's row is aligned to the top, while value rows are aligned on the text
            // baseline.
            assertEquals(Pos.TOP_LEFT, ((HBox) go.getParent()).getAlignment());
            assertEquals(Pos.BASELINE_LEFT, ((HBox) pane.lookup(".label").getParent()).getAlignment());
            // The builder reached from a view card's button is not editable.
            assertFalse(new ButtonFieldController().getEditEntryLayoutBuilder(go).isEditable());
            return null;
        });
    }

    @Test
    void editCardWritesIntoEntryFields() throws Exception {
        onFx(() -> {
            AnchorPane pane = show(new EntryLayoutBuilder.EditEntryFieldBuilder());
            // The edit card shows every field, the empty ones too, and an asterisk marks the
            // required Name.
            assertTrue(labels(pane).containsAll(List.of("*", "When", "Note")));
            ((TextField) pane.lookupAll(".text-field").stream().filter(n -> "Home".equals(((TextField) n).getText()))
                    .findFirst().get()).setText("Office");
            assertEquals("Office", entry.getFields().get(0).getValue());
            ((ChoiceBox<String>) pane.lookup(".choice-box")).setValue("blue");
            assertEquals("blue", entry.getFields().get(1).getValue());
            ((DatePicker) pane.lookup(".date-picker")).setValue(LocalDate.of(2024, 1, 2));
            // The date is stored as the epoch milliseconds of that day's start in the system time
            // zone.
            assertEquals(LocalDate.of(2024, 1, 2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                    entry.getFields().get(2).getValue());
            EntryLayoutBuilder builder = new ButtonFieldController().getEditEntryLayoutBuilder(pane.lookup(".button"));
            assertTrue(builder.isEditable());
            entry.getFields().get(5).setValue("set by script");
            // updateFieldValue pushes a value changed outside the card into its control; index 5
            // is Note.
            builder.updateFieldValue(entry.getFields().get(5));
            pane.applyCss();
            assertTrue(pane.lookupAll(".text-field").stream().anyMatch(n -> "set by script".equals(((TextField) n).getText())));
            return null;
        });
    }

    @Test
    void buttonOpensUrlOrSharesTextWithFieldValues() throws Exception {
        // The button's action uses MementoApp.app, so a bare instance is set when none exists.
        if (MementoApp.app == null)
            MementoApp.app = new MementoApp();
        // The environment variable names the file the test reads the opened address from; it is
        // deleted first so waitFor only sees this click's address.
        Path opened = Path.of(System.getenv("OPENED_ADDRESSES"));
        Files.deleteIfExists(opened);
        AnchorPane pane = onFx(() -> show(new EntryLayoutBuilder.ViewEntryFieldBuilder()));
        // A date-time value holds spaces, which an address can't.
        entry.getFields().get(2).setValue(1_700_000_000_000L);
        String when = entry.getFields().get(2).getStringValue();
        onFx(() -> {
            ((Button) pane.lookup(".titled-pane").lookup(".button")).fire();
            return null;
        });
        waitFor(() -> Files.exists(opened));
        URI address = new URI(Files.readString(opened).trim());
        // getQuery returns the decoded query, so it can be compared with when as plain text.
        assertEquals("d=" + when + "&q=Home", address.getQuery());
        // The share action puts the replaced text on the clipboard.
        assertEquals("Hi Home", onFx(() -> {
            FieldTemplate go = templates.get(6);
            ButtonFieldController.ButtonFieldJsonOption options = (ButtonFieldController.ButtonFieldJsonOption) go.getController().getJsonOptions(go);
            // Switching the saved options to SHARE with a text template makes the same button put
            // the filled-in text on the clipboard.
            options.type = "SHARE";
            options.share = "Hi #{Name}";
            go.getController().saveJsonOptions(go, options);
            ((Button) pane.lookup(".titled-pane").lookup(".button")).fire();
            return Clipboard.getSystemClipboard().getString();
        }));
    }

    @Test
    void listViewSelectsOneOrSeveralEntries() throws Exception {
        onFx(() -> {
            FieldTemplate name = field("Name", "ft_map");
            LocalLibrary library = new LocalLibrary();
            // Grouping by Name puts a header above the first entry of each group of equal values.
            library.getGroupOptions().getFields().add(name.getUuid());
            ObservableList<Entry> entries = FXCollections.observableArrayList();
            for (String value : List.of("a", "a", "b")) {
                // Each entry uses the shared templates, where Name is at index 0.
                Entry e = Entry.createEmpty(templates, "lib");
                e.getFields().get(0).setValue(value);
                entries.add(e);
            }
            IEntriesView view = EntriesViewType.LIST.createView(new LocalLibrary());
            ListView<?> list = (ListView<?>) view.init(entries, library, null);
            // A sized scene lets the list lay out its cells, so the header nodes exist to be
            // found.
            new Scene(list, 200, 300);
            list.applyCss();
            list.layout();
            // Grouped by name: a header above the first "a" and above "b".
            assertEquals(List.of("a", "b"), list.lookupAll(".group-header").stream().map(n -> ((Label) n).getText()).collect(Collectors.toList()));
            assertFalse(view.visible().get());
            // Whoever follows the selected entries already sees the selected entry among them.
            List<Boolean> agreed = new ArrayList<>();
            // For each change, records whether the selected entry is among the selected entries;
            // an empty list counts as agreeing.
            view.getSelectedEntries().addListener((ListChangeListener<Entry>) c -> agreed.add(view.getSelectedEntries().isEmpty()
                    || view.getSelectedEntries().contains(view.getSelectedEntry().get())));
            // select takes the row index and the entry's uuid.
            view.select(1, entries.get(1).getUUID());
            view.clearSelection();
            view.select(0, entries.get(0).getUUID());
            // Selecting again adds to the selection, so entries 0 and 2 are both selected and the
            // one selected last becomes the selected entry.
            view.select(2, entries.get(2).getUUID());
            assertEquals(List.of(entries.get(0), entries.get(2)), view.getSelectedEntries());
            assertSame(entries.get(2), view.getSelectedEntry().get());
            view.clearSelection();
            // Clearing the selection also empties the selected entry.
            assertNull(view.getSelectedEntry().get());
            view.selectAll();
            assertEquals(3, view.getSelectedEntries().size());
            // No change event ever found the selected entry missing from the selected list.
            assertFalse(agreed.contains(false), agreed.toString());
            return null;
        });
    }
}
