/*
 * Exercises the library screen's menus, dialogs and views on a library built in open: user,
 * choice, date and map fields, three entries, unique names on and model version 1. Tests act on
 * the FX thread through fx and onFx and answer modal dialogs through withDialog. They then wait
 * for rows, the entries of whichever list or table the screen shows, to match an expected order.
 * Paid-only features are switched by setting CloudBilling's private paid flag through reflection,
 * and stop resets it, because the flag lives on the shared GET object.
 */
package com.ixvara.mementofx.dialogs;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static com.ixvara.mementofx.MementoAppTest.lastWindow;
import static com.ixvara.mementofx.MementoAppTest.launch;
import static com.ixvara.mementofx.MementoAppTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.memento.client3.CloudBilling;
import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.MementoAppTest;
import com.ixvara.mementofx.controllers.LibraryController;
import com.ixvara.mementofx.controllers.MainController;
import com.ixvara.mementofx.controllers.library.EntriesGrouping;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.GroupOptions;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelCache;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.SortOptions;
import com.ixvara.mementofx.events.ChangeEntryOrderEvent;
import com.ixvara.mementofx.events.ChangeLibrarySortEvent;
import com.ixvara.mementofx.events.SetLibraryQuickFilterEvent;
import com.ixvara.resources.CommonStrings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.controlsfx.control.CheckComboBox;
import org.controlsfx.control.SegmentedButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library screen's jobs on a library of three books: Haiku (Poetry, no date),
 * Saga (Prose, day 2, Oslo), Ode (Poetry, day 1, Rome); newest first that is Haiku, Saga, Ode.
 */
public class LibraryScreenTest {
    /**
     * One day in milliseconds, the unit the date field values are given in.
     */
    static final long DAY = 86_400_000L;
    @TempDir
    Path home;
    LocalLibrary lib;
    FieldTemplate title, genre, read, place;
    MainController main;

    @BeforeEach
    void open() throws Exception {
        System.setProperty("mementofx.home", home.toString());
        Database.open(home.toFile());
        lib = new LocalLibrary();
        lib.setTitle("Books");
        lib.setModelVersion(1);
        // Unique names are what make the copy test show the non-unique notice.
        lib.getOptions().mUniqueNames = true;
        lib.persist();
        title = field(1, "Title", "ft_user");
        genre = field(2, "Genre", "ft_choice");
        // The choice's items Poetry and Prose are what the filter tabs later show after All.
        genre.setJsonOptions("{\"items\":[\"Poetry\",\"Prose\"],\"autoTabs\":true}");
        read = field(3, "Read", "ft_date_time");
        place = field(4, "Place", "ft_map");
        // Options are set before createModel, whose model is what gets stored.
        for (FieldTemplate f : List.of(title, genre, read, place))
            Database.DB.fields(lib.getUuid()).put(f.getUuid(), f.createModel());
        // Stored oldest first, three milliseconds apart, so newest first lists Haiku, Saga, Ode.
        entry("Ode", "Poetry", DAY, "Rome");
        entry("Saga", "Prose", 2 * DAY, "Oslo");
        entry("Haiku", "Poetry", null, null);
        // Closed before launch, which opens the database again.
        Database.DB.close();
        main = launch();
        fx(() -> main.librariesList.getSelectionModel().select(0));
        waitFor(() -> view().isVisible());
    }

    @AfterEach
    void stop() throws Exception {
        // The flag is reset before stopping, so a paid state cannot reach the next test through
        // the shared GET object.
        setPaid(false);
        new MementoAppTest().stop();
    }

    FieldTemplate field(int number, String name, String type) {
        return new FieldTemplate(lib.getUuid(), number, name, type);
    }

    /**
     * Values fill fields by position (title, genre, read, place); null leaves a field empty, as
     * for Haiku.
     */
    void entry(Object... values) throws InterruptedException {
        Thread.sleep(3);
        Entry e = Entry.createEmpty(List.of(title, genre, read, place), lib.getUuid());
        for (int i = 0; i < values.length; i++)
            e.getFields().get(i).setValue(values[i]);
        e.persist();
    }

    static void setPaid(boolean paid) throws Exception {
        Field f = CloudBilling.class.getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(CloudBilling.GET, paid);
    }

    LibraryController screen() {
        return main.getLibraryController();
    }

    <T extends Node> T find(String id) {
        // lookup takes a CSS selector such as an id and returns null when nothing matches, which
        // view relies on.
        @SuppressWarnings("unchecked") T node = (T) screen().lookup(id);
        return node;
    }

    /** The entries view; an empty stand-in while a new screen has no skin yet. */
    Node view() {
        Pane container = find("#entriesContainer");
        return container == null ? new ListView<Entry>() : container.getChildren().get(0);
    }

    @SuppressWarnings("unchecked")
    ObservableList<Entry> rows() {
        // Items come from the table in table layout and from the view as a list otherwise.
        return view() instanceof TableView ? ((TableView<Entry>) view()).getItems() : ((ListView<Entry>) view()).getItems();
    }

    void waitForRows(String... names) throws Exception {
        // Compares names in exact order; waitFor retries, so background reloads may finish
        // meanwhile, and an empty call waits for an empty view.
        waitFor(() -> rows().stream().map(Entry::getName).collect(Collectors.toList()).equals(List.of(names)));
    }

    @SuppressWarnings("unchecked")
    void select(int... rows) throws Exception {
        onFx(() -> {
            var selection = ((ListView<Entry>) view()).getSelectionModel();
            selection.clearSelection();
            for (int row : rows)
                selection.select(row);
            return null;
        });
    }

    static void fx(Runnable r) throws Exception {
        onFx(() -> {
            r.run();
            return null;
        });
    }

    static MenuItem item(List<MenuItem> items, String key) {
        // Items are matched by their text from CommonStrings, so keys are passed instead of shown
        // text; get throws if none matches.
        return items.stream().filter(i -> CommonStrings.getString(key).equals(i.getText())).findFirst().get();
    }

    /** Fires the item of the Edit (or another main) menu. */
    static void fire(Menu menu, String key) throws Exception {
        fx(() -> item(menu.getItems(), key).fire());
    }

    /** Runs action, which opens a modal dialog; answer fills it (its pane) and closes it. */
    static void withDialog(Runnable action, Consumer<DialogPane> answer) throws Exception {
        // The answer is queued before action runs; action then blocks in the dialog's showAndWait,
        // whose nested event loop runs the queued answer on the dialog just opened.
        fx(() -> {
            // The opened dialog's root is cast to DialogPane, so lastWindow must return the pane.
            Platform.runLater(() -> answer.accept((DialogPane) lastWindow()));
            action.run();
        });
    }

    static void save(Node window) {
        window.lookupAll(".button").stream().filter(b -> "Save".equals(((Button) b).getText())).findFirst().get()
                .fireEvent(new javafx.event.ActionEvent());
    }

    /**
     * Presses OK when the dialog has one and Close otherwise, so the same answer ends both forms
     * and notices.
     */
    static void ok(DialogPane pane) {
        ((Button) pane.lookupButton(pane.getButtonTypes().contains(ButtonType.OK) ? ButtonType.OK : ButtonType.CLOSE)).fire();
    }

    @Test
    @SuppressWarnings("unchecked")
    void statusTabsTrashAndFavourites() throws Exception {
        // One aggregation is shown while unpaid, with the notice that more exist.
        waitFor(() -> !((Pane) find("#aggregationPane")).getChildren().isEmpty());
        // While unpaid just the count is shown.
        assertEquals("Entries: 3", onFx(() -> ((Labeled) ((Pane) find("#aggregationPane")).getChildren().get(0)).getText()));
        select(0);
        // Unpaid, the menu item only opens a dialog, which ok closes, and no favourite is stored.
        withDialog(() -> item(main.editMenu.getItems(), "add_to_favorites").fire(), LibraryScreenTest::ok);
        assertTrue(Database.DB.favorites(lib.getUuid()).isEmpty());
        setPaid(true);
        // Paid, the same item adds the selected row 0, Haiku.
        fire(main.editMenu, "add_to_favorites");
        TabPane tabs = find("#statusFilterTabs");
        // Tab 1 is favourites, holding only Haiku.
        fx(() -> tabs.getSelectionModel().select(1));
        waitForRows("Haiku");
        select(0);
        fire(main.editMenu, "remove_from_favorites");
        assertTrue(Database.DB.favorites(lib.getUuid()).isEmpty());

        fx(() -> tabs.getSelectionModel().select(0));
        waitForRows("Haiku", "Saga", "Ode");
        // A comment on Ode opens nothing once Ode has left the list, by deletion or by restoring.
        EntryCommentModel3 onOde = new EntryCommentModel3();
        // Row 2 is Ode in newest-first order.
        onOde.entryId = onFx(() -> rows().get(2).getUUID());
        Callable<Entry> openOde = () -> {
            screen().openViewEntryByComment(onOde);
            return ((ListView<Entry>) view()).getSelectionModel().getSelectedItem();
        };
        // Rows 1 and 2 are Saga and Ode.
        select(1, 2);
        fire(main.editMenu, "delete");
        waitForRows("Haiku");
        assertNull(onFx(openOde));
        // Tab 2 lists the trashed entries.
        fx(() -> tabs.getSelectionModel().select(2));
        waitForRows("Ode", "Saga");
        select(0);
        fire(main.editMenu, "restore");
        waitForRows("Saga");
        assertNull(onFx(openOde));
        select(0);
        // Deleting inside trash removes Saga from storage, leaving two stored entries.
        fire(main.editMenu, "delete");
        waitForRows();
        assertEquals(2, Database.DB.entries(lib.getUuid()).size());
        fx(() -> tabs.getSelectionModel().select(0));
        // The restored Ode now lists before Haiku in the normal tab.
        waitForRows("Ode", "Haiku");
    }

    @Test
    @SuppressWarnings("unchecked")
    void savedFiltersFilterTabsAndQuickFilter() throws Exception {
        MenuButton filters = find("#filterButton");
        SegmentedButton tabs = find("#filterTabsButtons");
        Callable<List<String>> tabNames = () -> tabs.getButtons().stream().map(ToggleButton::getText).collect(Collectors.toList());
        // The choice field's items give one tab each after All.
        assertEquals(List.of("All", "Poetry", "Prose"), onFx(tabNames));
        Runnable newFilter = () -> item(filters.getItems(), "new_filter").fire();
        // Unpaid, new_filter only shows a dialog and stores no filter.
        withDialog(newFilter, LibraryScreenTest::ok);
        assertTrue(Database.DB.filters(lib.getUuid()).isEmpty());

        setPaid(true);
        withDialog(newFilter, pane -> {
            ((TextField) pane.lookup("#filterName")).setText("Poems");
            ((CheckBox) pane.lookup("#filterUseAsTab")).setSelected(true);
            ((Button) pane.lookup("#addCondition")).fire();
            // A condition row holds several combo boxes: the first picks the field, the third the
            // value, and the second the operator used in the edit below.
            Node row = pane.lookup(".filter-condition");
            ((ComboBox<FieldTemplate>) row.lookup(".combo-box")).setValue(genre);
            List<Node> boxes = List.copyOf(row.lookupAll(".combo-box"));
            ((ComboBox<String>) boxes.get(2)).setValue("Poetry");
            ok(pane);
        });
        // The saved filter is active at once and keeps the two Poetry entries.
        waitForRows("Haiku", "Ode");
        // Use-as-tab adds Poems right after All, ahead of the choice tabs.
        assertEquals(List.of("All", "Poems", "Poetry", "Prose"), onFx(tabNames));

        withDialog(() -> item(filters.getItems(), "filter.edit").fire(), pane -> {
            ((ComboBox<String>) List.copyOf(pane.lookup(".filter-condition").lookupAll(".combo-box")).get(1)).setValue(LibraryFilter.Condition.NOT_EQUALS);
            ok(pane);
        });
        waitForRows("Saga");
        // filter.no drops the active filter and clears the library's stored filter UUID.
        fx(() -> item(filters.getItems(), "filter.no").fire());
        waitForRows("Haiku", "Saga", "Ode");
        assertNull(Database.DB.libraries().get(lib.getUuid()).getFilterUUID());
        // Tab indexes now are 1 Poems, 2 Poetry, 3 Prose.
        fx(() -> tabs.getButtons().get(2).setSelected(true));
        waitForRows("Haiku", "Ode");
        fx(() -> tabs.getButtons().get(1).setSelected(true));
        waitForRows("Saga");
        // All is chosen, then the saved filter by its name, so Poems, still NOT_EQUALS Poetry,
        // leaves Saga.
        onFx(() -> {
            tabs.getButtons().get(0).setSelected(true);
            filters.getItems().stream().filter(i -> "Poems".equals(i.getText())).findFirst().get().fire();
            return null;
        });
        waitForRows("Saga");
        withDialog(() -> item(filters.getItems(), "filter.delete").fire(), LibraryScreenTest::ok);
        waitForRows("Haiku", "Saga", "Ode");
        assertTrue(Database.DB.filters(lib.getUuid()).isEmpty());

        LibraryFilter rome = LibraryFilter.create();
        rome.setName("Rome");
        // CONTAINS ignores case here: rom matches the place Rome.
        rome.getConditions().add(new LibraryFilter.Condition(place.getUuid(), LibraryFilter.Condition.CONTAINS, "rom"));
        onFx(() -> MementoApp.app.getEventBus().post(new SetLibraryQuickFilterEvent(lib.getUuid(), rome)).now());
        waitForRows("Ode");
        assertTrue(onFx(() -> find("#quickFilter").isVisible()));
        // Closing the quick filter brings all three entries back.
        fx(() -> screen().onCloseQuickFilter(null));
        waitForRows("Haiku", "Saga", "Ode");
    }

    @Test
    void searchInAllOrInCheckedFields() throws Exception {
        onFx(() -> {
            screen().openSearchPane(null);
            ((TextField) find("#searchField")).setText("ROM");
            return null;
        });
        // Matching ignores case; ROM is only in Ode's place.
        waitForRows("Ode");
        CheckComboBox<Object> fields = find("#searchFieldsFilter");
        // Dates are no index fields.
        assertEquals(List.of("Title", "Genre", "Place"), onFx(() -> fields.getItems().stream().skip(1)
                .map(f -> ((FieldTemplate) f).getTitle()).collect(Collectors.toList())));
        // The first field after the skipped leading item is Title; checking it limits search to
        // titles, which hold no rom.
        fx(() -> fields.getCheckModel().check(1));
        waitForRows();
        // Within titles, a matches Haiku and Saga but not Ode.
        fx(() -> ((TextField) find("#searchField")).setText("a"));
        waitForRows("Haiku", "Saga");
    }

    @Test
    void sortByFieldDirectionAndByHand() throws Exception {
        withDialog(() -> screen().openSortDialog(null), pane -> {
            @SuppressWarnings("unchecked") ComboBox<FieldTemplate> field = (ComboBox<FieldTemplate>) pane.lookup("#sortField");
            // Item 1 is expected to be Title, as the stored sort field shows.
            field.setValue(field.getItems().get(1));
            ((RadioButton) pane.lookup("#sortAscending")).setSelected(true);
            ok(pane);
        });
        // Ascending by title gives Haiku, Ode, Saga.
        waitForRows("Haiku", "Ode", "Saga");
        assertEquals(title.getUuid(), Database.DB.libraries().get(lib.getUuid()).getSortOptions().getField());

        withDialog(() -> screen().openSortDialog(null), pane -> {
            ((CheckBox) pane.lookup("#sortManually")).setSelected(true);
            ok(pane);
        });
        waitForRows("Haiku", "Saga", "Ode");
        // Row 2 is Ode; moving it up puts it before Saga.
        select(2);
        fire(main.editMenu, "edit_library.field.up");
        waitForRows("Haiku", "Ode", "Saga");
        // A view that moved a row (by dragging) tells the screen, which gives the entry its new order time.
        fx(() -> {
            // The row is moved by hand as a drag would move it, and the event then reports the
            // move from index 2 to index 0.
            Entry saga = rows().remove(2);
            rows().add(0, saga);
            MementoApp.app.getEventBus().post(new ChangeEntryOrderEvent(saga, 2, 0)).now();
        });
        // Third argument true, as with the manual sort chosen above, keeps the hand-made order
        // with Saga first.
        onFx(() -> MementoApp.app.getEventBus().post(new ChangeLibrarySortEvent(lib.getUuid(), new SortOptions(null, true, true))).now());
        waitForRows("Saga", "Haiku", "Ode");
        // Read descending puts day 2 Saga before day 1 Ode, and Haiku, which has no date, last.
        onFx(() -> MementoApp.app.getEventBus().post(new ChangeLibrarySortEvent(lib.getUuid(), new SortOptions(read.getUuid(), false, false))).now());
        waitForRows("Saga", "Ode", "Haiku");
    }

    @Test
    void groupedListShowsEntriesUnderTheirGroup() throws Exception {
        Runnable group = () -> screen().openGroupDialog(null);
        // Unpaid, the group dialog is just closed by ok and no grouping is stored.
        withDialog(group, LibraryScreenTest::ok);
        setPaid(true);
        withDialog(group, pane -> {
            // Ticks only the Genre check box.
            pane.lookupAll(".check-box").stream().filter(c -> "Genre".equals(((CheckBox) c).getText()))
                    .forEach(c -> ((CheckBox) c).setSelected(true));
            ok(pane);
        });
        assertEquals(List.of(genre.getUuid()), Database.DB.libraries().get(lib.getUuid()).getGroupOptions().getFields());
        // Grouped by genre, Poetry's Haiku and Ode come before Prose's Saga.
        waitForRows("Haiku", "Ode", "Saga");
        waitFor(() -> view().lookupAll(".group-header").stream().map(l -> ((Labeled) l).getText())
                .collect(Collectors.toList()).equals(List.of("Poetry", "Prose")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void tableCalendarAndMapViewsAndTheEntryCard() throws Exception {
        // A button and a lookup make table columns, a subheader none.
        FieldTemplate search = field(5, "Search", "ft_button");
        // The share text uses the entry's Title, so firing the first row's button puts Haiku on
        // the clipboard.
        search.setJsonOptions("{\"type\":\"SHARE\",\"share\":\"#{Title}\"}");
        for (FieldTemplate f : List.of(search, field(6, "More", "ft_subheader"), field(7, "Author country", "ft_lookup")))
            Database.DB.fields(lib.getUuid()).put(f.getUuid(), f.createModel());
        // The cache is dropped so reopenLibrary reads the three added templates.
        ModelCache.INSTANCE.getFieldTemplatesCache().invalidate(lib.getUuid());
        fx(main::reopenLibrary);
        // The second layers item switches the view to the table.
        fx(() -> ((RadioMenuItem) ((MenuButton) find("#layersButton")).getItems().get(1)).setSelected(true));
        // Waits for a button inside a cell, so the button column has rendered before it is fired.
        waitFor(() -> view() instanceof TableView && view().isVisible() && view().lookup(".table-cell .button") != null);
        assertEquals(List.of("Title", "Genre", "Read", "Place", "Search", "Author country"), onFx(() -> ((TableView<Entry>) view()).getColumns().stream()
                .map(c -> c.getText()).collect(Collectors.toList())));
        // Column 3 is Place and row 2 is Ode, so the cell shows Rome.
        assertEquals("Rome", onFx(() -> ((TableView<Entry>) view()).getColumns().get(3).getCellData(2)));
        // The button's cell acts on its row's entry.
        assertEquals("Haiku", onFx(() -> {
            ((Button) view().lookup(".table-cell .button")).fire();
            return Clipboard.getSystemClipboard().getString();
        }));

        fx(() -> ((RadioMenuItem) item(main.viewMenu.getItems(), "Calendar")).setSelected(true));
        waitForRows("Ode", "Saga", "Haiku");
        // The calendar view is expected to contain three calendar-day nodes.
        assertTrue(onFx(() -> view().lookupAll(".calendar-day").size() == 3));

        fx(() -> ((RadioMenuItem) item(main.viewMenu.getItems(), "Map")).setSelected(true));
        waitFor(() -> view().lookupAll(".label").stream().anyMatch(l -> "Oslo".equals(((Labeled) l).getText())));

        // Hiding the entry card is remembered.
        fx(() -> ((CheckMenuItem) item(main.viewMenu.getItems(), "view.display_entry_card")).setSelected(false));
        // Unticking stores 0 for the option at once.
        assertEquals(0, Database.DB.libraryOptionsInt(lib.getUuid()).get("library_display_entry_card"));
        fx(main::reopenLibrary);
        // After reopening, the entry pane exists but stays hidden, so the stored option is read
        // back.
        waitFor(() -> find("#entryPane") != null && !find("#entryPane").isVisible());
    }

    @Test
    void printWritesAPageOfTheShownEntries() throws Exception {
        fx(() -> screen().printButton.fire());
        // This machine has no printer: the stand-in saves the page and shows it.
        DialogPane printed = onFx(() -> (DialogPane) lastWindow());
        List<Path> pages;
        try (var files = Files.list(home.resolve("printer"))) {
            // The page file is written into the printer folder under the home, and exactly one is
            // expected.
            pages = files.collect(Collectors.toList());
        }
        assertEquals(1, pages.size());
        // The image height equals the page content's layout height rounded up, so the page is
        // drawn at one pixel per layout unit.
        assertEquals(Math.ceil(onFx(() -> printed.getContent().getLayoutBounds().getHeight())), ImageIO.read(pages.get(0).toFile()).getHeight());
        assertTrue(onFx(() -> printed.getHeaderText().endsWith(pages.get(0).toString())));
        assertTrue(onFx(() -> printed.getContent().lookupAll(".label").stream()
                .map(l -> ((Labeled) l).getText()).collect(Collectors.toList()))
                .containsAll(List.of("Books", "Haiku", "Saga", "Ode", "Prose", "Oslo", "Rome")));
    }

    @Test
    void copyBulkEditNewWindowsAndSelectAll() throws Exception {
        // Row 2 is Ode; copy opens an edit window holding its values.
        select(2);
        fire(main.editMenu, "copy");
        waitFor(() -> lastWindow().lookupAll(".button").stream().anyMatch(b -> "Save".equals(((Button) b).getText())));
        fx(() -> save(lastWindow()));
        // The copy is newest, so a second Ode leads the four rows.
        waitFor(() -> rows().size() == 4 && rows().get(0).getName().equals("Ode"));
        // The library asks for unique names.
        waitFor(() -> find("#nonUniquePane").isVisible());

        fire(main.editMenu, "select_all");
        assertEquals(4, onFx(() -> ((ListView<?>) view()).getSelectionModel().getSelectedItems().size()));
        int windows = onFx(() -> Window.getWindows().size());
        fire(main.editMenu, "open_in_new_window");
        // Each of the four selected entries opens its own window.
        waitFor(() -> Window.getWindows().size() == windows + 4);

        // Rows 1 and 2 are Haiku and Saga; editing two rows opens the bulk editor.
        select(1, 2);
        fire(main.editMenu, "edit");
        onFx(() -> {
            Node window = lastWindow();
            ((CheckBox) window.lookupAll(".check-box").stream().filter(c -> "Genre".equals(((CheckBox) c).getText())).findFirst().get())
                    .setSelected(true);
            MementoAppTest.<ChoiceBox<String>>find((javafx.scene.Parent) window, ".choice-box").setValue("Prose");
            save(window);
            return null;
        });
        // Before the edit only Saga was Prose, so a count of two shows Haiku changed.
        waitFor(() -> rows().stream().filter(e -> "Prose".equals(e.getField(genre.getUuid()).getValue())).count() == 2);
    }

    @Test
    void prefilledTemplatesStartNewEntries() throws Exception {
        withDialog(() -> item(main.dataMenu.getItems(), "prefilled").fire(), pane -> {
            ((TextField) pane.lookup("#prefilledName")).setText("Poem");
            ((Button) pane.lookup("#addPrefilled")).fire();
            // applyCss styles the just-added row, so the lookup below can find its choice box.
            pane.applyCss();
            MementoAppTest.<ChoiceBox<String>>find(pane, ".choice-box").setValue("Poetry");
            ok(pane);
        });
        assertEquals("Poetry", Database.DB.prefilled(lib.getUuid()).values().iterator().next().getValues().get(genre.getUuid()));
        MenuButton create = find("#createEntryMenu");
        assertTrue(onFx(create::isVisible));
        // Item 2 of the create menu is taken as the Poem template, whose new window starts with
        // Poetry.
        fx(() -> create.getItems().get(2).fire());
        assertEquals("Poetry", onFx(() -> MementoAppTest.<ChoiceBox<String>>find(lastWindow(), ".choice-box").getValue()));
    }

    @Test
    void csvExportAndImportRoundTrip() throws Exception {
        // The menu's dialog is only closed; the file is then written through CSVExportDialog.write
        // directly.
        withDialog(() -> item(main.dataMenu.getItems(), "export.csv").fire(), LibraryScreenTest::ok);
        File file = home.resolve("books.csv").toFile();
        Entry saga = rows().get(1);
        // A title with a comma, quotes and a newline checks quoting: the cell is quoted, inner
        // quotes are doubled and the newline stays inside.
        saga.getField(title.getUuid()).setValue("Saga, \"long\"\nof Oslo");
        CSVExportDialog.write(file, lib, List.copyOf(rows()));
        // Rows end in CRLF, and Haiku's empty date and place give empty cells.
        assertTrue(Files.readString(file.toPath()).startsWith("Title,Genre,Read,Place\r\nHaiku,Poetry,,\r\n\"Saga, \"\"long\"\"\nof Oslo\""));

        // read returns the number of imported rows, three, which join the three stored entries for
        // six.
        assertEquals(3, CSVImportDialog.read(file, lib));
        List<Entry> stored = Database.DB.entries(lib.getUuid()).values().stream()
                .map(e -> Entry.create(e, ModelUtils.getFields(lib.getUuid()), lib.getUuid())).collect(Collectors.toList());
        assertEquals(6, stored.size());
        Entry copy = stored.stream().filter(e -> e.getName().startsWith("Saga,")).findFirst().get();
        // Each field of the imported Saga, date included, equals the original's value.
        for (FieldTemplate f : List.of(title, genre, read, place))
            assertEquals(saga.getField(f.getUuid()).getValue(), copy.getField(f.getUuid()).getValue());
    }

    @Test
    void filterConditionsByFieldTypeAndGroupKeys() {
        List<FieldTemplate> fields = List.of(title, genre, read, place);
        // blank has every field empty.
        Entry ode = Entry.createEmpty(fields, lib.getUuid()), blank = Entry.createEmpty(fields, lib.getUuid());
        ode.getField(title.getUuid()).setValue("Ode");
        ode.getField(genre.getUuid()).setValue("Poetry");
        ode.getField(read.getUuid()).setValue(DAY);
        LibraryFilter f = LibraryFilter.create();
        f.getConditions().add(new LibraryFilter.Condition(genre.getUuid(), LibraryFilter.Condition.EQUALS, "Poetry"));
        f.getConditions().add(new LibraryFilter.Condition(read.getUuid(), LibraryFilter.Condition.NOT_EMPTY, null));
        f.getConditions().add(new LibraryFilter.Condition(place.getUuid(), LibraryFilter.Condition.EMPTY, null));
        f.getConditions().add(new LibraryFilter.Condition(title.getUuid(), LibraryFilter.Condition.CONTAINS, "od"));
        // Ode meets every condition: genre Poetry, a date, no place and od in its title.
        assertTrue(f.test(ode));
        assertFalse(f.test(blank));
        f.getConditions().add(new LibraryFilter.Condition(genre.getUuid(), LibraryFilter.Condition.NOT_EQUALS, "Poetry"));
        // The added NOT_EQUALS Poetry contradicts the first condition, and Ode now fails, so all
        // conditions must hold.
        assertFalse(f.test(ode));

        GroupOptions groups = new GroupOptions();
        groups.getFields().addAll(List.of(genre.getUuid(), title.getUuid()));
        lib.setGroupOptions(groups);
        // The key joins the values of the grouping fields in their order with " / ".
        assertEquals("Poetry / Ode", EntriesGrouping.key(ode, lib));
        // Empty values give empty parts, leaving only the separator.
        assertEquals(" / ", EntriesGrouping.key(blank, lib));
        // Choice values group in the order of the choice list; an empty one (index -1) comes first.
        assertTrue(EntriesGrouping.comparator(groups.getFields(), ModelUtils.getFieldsMap(lib.getUuid())).compare(blank, ode) < 0);
    }
}
