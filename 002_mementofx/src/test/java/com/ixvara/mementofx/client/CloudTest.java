/*
 * Runs the cloud client against a local CloudServer kept under a temp home that all tests share:
 * open seeds the store, an app instance that is never started, a bus listener and the server with
 * the user bob and group 5, "Team". Tests build libraries through the real structure editor, push
 * and pull with the services, run trigger scripts and drive the permissions dialog, then poll with
 * await until the server, asked through MementoAPI, or the local Database shows the result. The
 * home, store, server and event list are static, so every test adds to the same state and picks
 * out its own library by uuid. setPlan turns the billing flags on by reflection, and each test
 * that turns them on turns them off again in a finally block.
 */
package com.ixvara.mementofx.client;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.memento.client3.CloudAccount;
import com.ixvara.memento.client3.CloudBilling;
import com.ixvara.memento.client3.CloudServer;
import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.model.EntryModel3;
import com.ixvara.memento.client3.model.FieldRightModel3;
import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.memento.client3.model.RightConditionModel3;
import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.mementofx.FxTestSupport;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.controllers.EditLibraryController;
import com.ixvara.mementofx.controllers.EditLibraryFieldsController;
import com.ixvara.mementofx.controllers.LibraryPermissionsController;
import com.ixvara.mementofx.controllers.MainController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.dialogs.LibraryPermissionsDialog;
import com.ixvara.mementofx.events.PullEntriesEvent;
import com.ixvara.mementofx.events.PushEntriesCompleteEvent;
import com.ixvara.mementofx.fields.ButtonFieldController;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.history.EntryRevision;
import com.ixvara.mementofx.triggers.ActionScriptScope;
import com.ixvara.mementofx.triggers.TriggerScriptScope;
import com.ixvara.mementofx.triggers.TriggersManager;
import com.ixvara.mementofx.utils.EntryOperationUtils;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.resources.CommonStrings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ChoiceBoxTableCell;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import net.engio.mbassy.listener.Handler;

import org.controlsfx.control.CheckComboBox;
import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * JUnit makes a new instance of this class for each test method, so the bus subscriber is a
 * separate instance kept in a static field.
 */
class CloudTest {
    /**
     * Static, so one folder serves the whole class and already exists when open runs.
     */
    @TempDir
    static File home;
    static CloudServer server;
    /**
     * Collects every object published on the app's bus and is never cleared, so checks match on
     * event type and library uuid to skip what earlier tests left.
     */
    static final List<Object> events = new ArrayList<>();
    static CloudTest listener;

    @BeforeAll
    static void open() throws Exception {
        // Set before Database.open and the app so both use the temp folder.
        System.setProperty("mementofx.home", home.getPath());
        Database.open(home);
        // An app left by an earlier test class in the same JVM is reused; a new one is not
        // started, so only its bus and services are in use.
        if(MementoApp.app == null)
            MementoApp.app = new MementoApp();
        listener = new CloudTest();
        MementoApp.app.getEventBus().subscribe(listener);
        FxTestSupport.startToolkit();
        server = new CloudServer(new File(home, "server"));
        UserProfileModel3 bob = new UserProfileModel3();
        bob.mLogin = "bob";
        server.registerUser(bob);
        // The group list is written into the server's folder by hand: one group with id 5 titled
        // Team, the group the upload test targets.
        Files.writeString(new File(home, "server/groups.json").toPath(), "{\"5\":{\"mId\":5,\"mTitle\":\"Team\"}}");
    }

    @AfterAll
    static void close() {
        // The store closes once after all tests, and the property is cleared so later test classes
        // don't inherit the folder.
        Database.DB.close();
        System.clearProperty("mementofx.home");
    }

    @Handler
    public void onEvent(Object e) {
        // Taking Object makes the bus hand every published message to this handler.
        events.add(e);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 checks, 50 ms apart, about ten seconds; each check runs on the FX thread, and
        // running out fails the test.
        for(int i = 0; i < 200; i++) {
            if(FxTestSupport.onFx(done))
                return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static Object get(Object o, String field) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones; setAccessible opens private ones.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Saves a new library with a user field through the structure editor.
     */
    static LocalLibrary saveNewLibrary(Long group) throws Exception {
        // A fresh library whose uuid is used after the save to find the stored copy.
        LocalLibrary library = new LocalLibrary();
        FxTestSupport.onFx(() -> {
            FXMLLoaderHelper<EditLibraryController> loader = new FXMLLoaderHelper<>("/views/edit_library.fxml", new EditLibraryController());
            loader.getController().setLibrary(library, List.of());
            // A null group saves the library without a group.
            loader.getController().setTargetGroupId(group);
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.getLayout()));
            stage.show();
            // The fields tab has its own controller, read from a private field of the editor's
            // controller.
            EditLibraryFieldsController fields = (EditLibraryFieldsController) get(loader.getController(), "fieldsTabController");
            fields.libraryTitle.setText("Tasks");
            fields.fieldType.setValue(FieldControllerBase.byCode("ft_user"));
            fields.onAddField(null);
            // The save is only started here; the rest finishes after this FX step, hence the poll
            // below.
            loader.getController().onSave(null);
            return null;
        });
        // The check needs model version 2 as well as the row, so a stored row at an earlier
        // version does not end the wait.
        await(() -> Database.DB.libraries().get(library.getUuid()) != null
                && Database.DB.libraries().get(library.getUuid()).getModelVersion() == 2);
        // The copy read back from the store is returned, not the object built above.
        return Database.DB.libraries().get(library.getUuid());
    }

    static LibraryRightModel3 serverRow(LocalLibrary library, String login) throws Exception {
        // Null when the server holds no row for the login; a group's row sits under "@" plus its
        // id, as the upload test reads it.
        return MementoAPI.GET.getRights(library.getUuid()).stream()
                .filter(r -> login.equals(r.mUserLogin)).findFirst().orElse(null);
    }

    @Test
    void newLibraryIsUploadedIntoItsGroupAndItsStructurePushed() throws Exception {
        // Group 5 is the one written into the server's groups file.
        LocalLibrary library = saveNewLibrary(5L);
        // An empty commit list for the library is read as the structure having gone out.
        assertTrue(Database.DB.modelCloudCommits(library.getUuid()).isEmpty());
        assertEquals("Team", serverRow(library, "@5").getGroup().getTitle());
    }

    @Test
    void pushStoresEntriesAndPullBringsOtherPushes() throws Exception {
        LocalLibrary library = saveNewLibrary(null);
        List<FieldTemplate> fields = ModelUtils.getFields(library.getUuid());
        Entry kept = Entry.createEmpty(fields, library.getUuid());
        Entry changed = Entry.createEmpty(fields, library.getUuid());
        kept.persist();
        changed.persist();
        FxTestSupport.onFx(() -> {
            // A JavaFX Service may only be started on the FX thread.
            new PushEntriesService(library).start();
            return null;
        });
        // The matching uuid keeps a push event from another test's library from ending the wait.
        await(() -> events.stream().anyMatch(e -> e instanceof PushEntriesCompleteEvent
                && ((PushEntriesCompleteEvent) e).getLibUUID().equals(library.getUuid())));
        // Pulling from 0 gives back both entries pushed above.
        assertEquals(2, server.pull(CloudAccount.getLogin(), library.getUuid(), 0).mEntries.size());

        // Another user who may write stores an entry and deletes both; a change not pushed yet wins.
        changed.setOrderTime(1);
        // This local change after the push is not on the server yet.
        changed.persist();
        LibraryRightModel3 right = new LibraryRightModel3();
        right.mUserLogin = "bob";
        right.mRead = right.mWrite = right.mDelete = 1;
        right.mCreate = true;
        // bob is given read, write, delete and create through the API before the push made in his
        // name.
        MementoAPI.GET.setRight(library.getUuid(), right);
        Entry his = Entry.createEmpty(fields, library.getUuid());
        MementoPushCommand3.PushAttr attr = new MementoPushCommand3.PushAttr();
        attr.mEntries.add(new EntryModel3(his.getUUID(), ModelUtils.gson.toJson(his)));
        // A null JSON marks the entry as deleted in bob's push.
        attr.mEntries.add(new EntryModel3(kept.getUUID(), null));
        attr.mEntries.add(new EntryModel3(changed.getUUID(), null));
        server.push("bob", library.getUuid(), attr);

        FxTestSupport.onFx(() -> {
            new PullEntriesService(library).start();
            return null;
        });
        // The pull is recognised by a pull event whose right allows create.
        await(() -> events.stream().anyMatch(e -> e instanceof PullEntriesEvent && ((PullEntriesEvent) e).getRight().isCreate()));
        // Worked result: his entry arrives, kept is deleted, and changed stays because its
        // unpushed local change wins over bob's delete.
        assertEquals(Set.of(his.getUUID(), changed.getUUID()), Database.DB.entries(library.getUuid()).keySet());
    }

    /** Waits until the server holds entry with the value in its JSON (asked as the program asks it, between its pushes). */
    static void awaitOnServer(LocalLibrary library, Entry entry, String value) throws Exception {
        // The value is matched with its quotes, so "team" only matches a whole JSON string, not
        // part of a longer one.
        await(() -> MementoAPI.GET.pull(library.getUuid(), 0).mEntries.stream()
                .anyMatch(e -> e.mUUID.equals(entry.getUUID()) && e.mJson.contains("\"" + value + "\"")));
    }

    static void runScript(TriggerScriptScope scope, String script) throws Exception {
        // A bare trigger carrying only the script.
        Trigger trigger = new Trigger();
        trigger.setScript(script);
        FxTestSupport.onFx(() -> {
            // The task is unwrapped and run at once inside this FX step, so its changes are made
            // before onFx returns.
            TriggersManager.INSTANCE.createScriptActionTask(scope, trigger).get().run();
            return null;
        });
    }

    @Test
    void scriptActionsAndARevertArePushed() throws Exception {
        LocalLibrary library = saveNewLibrary(null);
        // The one field the library has, the user field; scripts address it by title.
        String owner = ModelUtils.getFields(library.getUuid()).get(0).getTitle();
        Entry a = Entry.createEmpty(ModelUtils.getFields(library.getUuid()), library.getUuid());
        Entry b = Entry.createEmpty(ModelUtils.getFields(library.getUuid()), library.getUuid());
        a.persist();
        b.persist();
        // A library action over every entry, then a bulk action on the selected one.
        ActionScriptScope action = new ActionScriptScope(library);
        // The library action sets the field to "team" on every entry, so both a and b must reach
        // the server with it.
        runScript(action, "var es = lib().entries(); for (var i = 0; i < es.length; i++) es[i].set('" + owner + "', 'team')");
        awaitOnServer(library, a, "team");
        awaitOnServer(library, b, "team");
        Thread.sleep(5);
        // The bulk action sees only a as selected, so only a should become "picked".
        action.setSelectedEntries(List.of(a));
        runScript(action, "selectedEntries()[0].set('" + owner + "', 'picked')");
        awaitOnServer(library, a, "picked");
        // A button's script on the shown entry.
        Thread.sleep(5);
        // Rebuilt from the stored row, so the entry carries the values saved so far.
        Entry shown = Entry.create(Database.DB.entries(library.getUuid()).get(b.getUUID()), ModelUtils.getFields(library.getUuid()), library.getUuid());
        runScript(new ButtonFieldController().scriptScope(library, shown, null), "set('" + owner + "', 'pressed')");
        awaitOnServer(library, b, "pressed");
        // Reverting b to the revision the library action made.
        FxTestSupport.onFx(() -> {
            // Revisions of b, newest first: 0 is "pressed" from the button, 1 is "team" from the
            // library action, so index 1 reverts to "team".
            EntryOperationUtils.revert(EntryRevision.list(shown).get(1));
            return null;
        });
        awaitOnServer(library, b, "team");
    }

    @Test
    void ownerEditsPermissions() throws Exception {
        LocalLibrary library = saveNewLibrary(null);
        // The user field's number, later expected as the text of the write condition.
        int userField = ModelUtils.getFields(library.getUuid()).get(0).getNumber();
        LibraryPermissionsController c = FxTestSupport.onFx(() -> {
            LibraryPermissionsDialog dialog = new LibraryPermissionsDialog(library);
            dialog.show();
            return (LibraryPermissionsController) dialog.getDialogPane().getContent();
        });
        // The progress indicator hides once the rights have loaded.
        await(() -> !c.progress.isVisible());
        TextField login = FxTestSupport.onFx(() -> {
            c.onAddUser(null);
            // The login box is looked up in the newest PopOver that is showing.
            return (TextField) popOver().getContentNode().lookup("#login");
        });
        addUser(login, "nobody");
        // An unknown login leaves the popover open with the localised not-found text in its error
        // label.
        await(() -> CommonStrings.getString("error.user_not_found").equals(((Label) popOver().getContentNode().lookup("#error")).getText()));
        addUser(login, "bob");
        // Both the server row and the single table row are awaited, since the table updates after
        // the save.
        await(() -> serverRow(library, "bob") != null && c.permissionsTable.getItems().size() == 1);
        FxTestSupport.onFx(() -> {
            c.onAddPublic(null);
            return null;
        });
        // Adding public access makes a row for CloudServer.ALL_USERS.
        await(() -> serverRow(library, CloudServer.ALL_USERS) != null);

        // Write only where the user field holds the user, and "may copy the structure".
        FxTestSupport.onFx(() -> {
            // Laying out first creates the cells that cell() finds among the table's nodes.
            c.permissionsTable.layout();
            assertEquals("bob", ((Label) cell(c, c.userColumn).getGraphic()).getText());
            ChoiceBoxTableCell<LibraryRightModel3, Object> write = cell(c, c.writeColumn);
            c.permissionsTable.edit(0, c.writeColumn);
            // Choice 3 of the write column; the server then reports write 3 with a condition
            // naming the user field.
            write.commitEdit(write.getItems().get(3));
            ((CheckComboBox<?>) cell(c, c.specialColumns).getGraphic()).getCheckModel().check(0);
            return null;
        });
        // Checking item 0 of the special column turns on copying the structure.
        await(() -> serverRow(library, "bob").isCanCopyStructure());
        assertEquals(3, serverRow(library, "bob").getWrite());
        // The condition stores the field number as text, e.g. "1" for field 1.
        assertEquals(String.valueOf(userField), serverRow(library, "bob").getConditionsByRight("write").get(0).getCondition());

        // Field permissions need a corporate plan.
        Hyperlink fieldsLink = FxTestSupport.onFx(() -> (Hyperlink) cell(c, c.fieldsColumns).getGraphic());
        FxTestSupport.onFx(() -> {
            fieldsLink.fire();
            return null;
        });
        // Without a corporate plan the fields link only opens the limit dialog.
        DialogPane limit = dialog("limit.permissions.field");
        FxTestSupport.onFx(() -> {
            limit.getScene().getWindow().hide();
            return null;
        });
        // Turns on both the paid and corporate flags.
        setPlan(true);
        try {
            FxTestSupport.onFx(() -> {
                fieldsLink.fire();
                ((CheckBox) ((VBox) popOver().getContentNode()).getChildren().get(0)).setSelected(false);
                return null;
            });
            // Unchecking the first field leaves one field right on the server, for the user field.
            await(() -> serverRow(library, "bob").getFields().size() == 1 && serverRow(library, "bob").getFields().get(0).mField == userField);
        } finally {
            setPlan(false);
        }

        FxTestSupport.onFx(() -> {
            c.permissionsTable.getSelectionModel().select(0);
            // Deleting the selected row removes bob's right on the server.
            c.onDelete(null);
            return null;
        });
        await(() -> serverRow(library, "bob") == null);
    }

    static DialogPane dialog(String key) throws Exception {
        // Waits until the dialog shows, then fetches it again on the FX thread.
        await(() -> findDialog(key) != null);
        return FxTestSupport.onFx(() -> findDialog(key));
    }

    static DialogPane findDialog(String key) {
        // Dialogs are matched by content text equal to the localised string for the key.
        return Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).filter(p -> CommonStrings.getString(key).equals(p.getContentText()))
                .findFirst().orElse(null);
    }

    static void addUser(TextField login, String name) throws Exception {
        FxTestSupport.onFx(() -> {
            login.setText(name);
            // The box's action handler is called directly with a null event, as pressing Enter
            // would trigger it.
            login.getOnAction().handle(null);
            return null;
        });
    }

    static PopOver popOver() {
        // reduce keeps the last matching window, the newest; with none showing orElseThrow fails.
        return (PopOver) Window.getWindows().stream().filter(w -> w instanceof PopOver && w.isShowing()).reduce((a, b) -> b).orElseThrow();
    }

    static <C extends TableCell<LibraryRightModel3, ?>> C cell(LibraryPermissionsController c, TableColumn<LibraryRightModel3, ?> column) {
        return cell(c, column, 0);
    }

    @SuppressWarnings("unchecked")
    static <C extends TableCell<LibraryRightModel3, ?>> C cell(LibraryPermissionsController c, TableColumn<LibraryRightModel3, ?> column, int row) {
        // Only cells that exist in the laid-out table are found; a row not rendered makes this
        // throw.
        return (C) c.permissionsTable.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                .filter(t -> t.getTableColumn() == column && t.getIndex() == row).findFirst().orElseThrow();
    }

    /** Picks the choice-th item of a choice cell in the given row. */
    static void choose(LibraryPermissionsController c, TableColumn<LibraryRightModel3, ?> column, int row, int choice) {
        // The cell is put into editing first, since a TableCell ignores a commit made while it is
        // not editing.
        c.permissionsTable.edit(row, column);
        ChoiceBoxTableCell<LibraryRightModel3, Object> cell = cell(c, column, row);
        cell.commitEdit(cell.getItems().get(choice));
    }

    @Test
    void permissionEditsAreAllSavedAndTheTableShowsWhatTheServerHolds() throws Exception {
        LocalLibrary library = saveNewLibrary(null);
        for(String login : new String[] {"bob", CloudServer.ALL_USERS}) {
            LibraryRightModel3 right = new LibraryRightModel3();
            right.mUserLogin = login;
            // bob gets read 2 and all users read 1, so sorting by read swaps the two rows.
            right.mRead = login.equals("bob") ? 2 : 1;
            MementoAPI.GET.setRight(library.getUuid(), right);
        }
        LibraryPermissionsController c = FxTestSupport.onFx(() -> {
            LibraryPermissionsDialog dialog = new LibraryPermissionsDialog(library);
            dialog.show();
            return (LibraryPermissionsController) dialog.getDialogPane().getContent();
        });
        await(() -> c.permissionsTable.getItems().size() == 2);
        // Sorting puts bob's profile in the cell that showed the all-users label, with no text left.
        FxTestSupport.onFx(() -> {
            // Sorting each way reuses the first user cell for the other row, so text left by the
            // all-users label would show.
            for(TableColumn.SortType type : TableColumn.SortType.values()) {
                c.readColumn.setSortType(type);
                c.permissionsTable.getSortOrder().setAll(c.readColumn);
                c.permissionsTable.layout();
            }
            assertEquals(null, cell(c, c.userColumn).getText());
            assertEquals("bob", ((Label) cell(c, c.userColumn).getGraphic()).getText());
            return null;
        });
        // Two rows edited before the first save has gone out (saves start after the FX event): both are stored.
        ((SetLibraryRightService) get(c, "setLibraryRightService")).setExecutor(r -> Platform.runLater(() -> new Thread(r).start()));
        FxTestSupport.onFx(() -> {
            choose(c, c.createColumn, 0, 0);
            choose(c, c.createColumn, 1, 0);
            return null;
        });
        // Both rows must reach the server with create on.
        await(() -> serverRow(library, "bob").isCreate() && serverRow(library, CloudServer.ALL_USERS).isCreate());

        // A row without a field list gets one when its field permissions are edited.
        c.permissionsTable.getItems().get(0).mFields = null;
        // Field permissions need the corporate plan, as the limit dialog above showed.
        setPlan(true);
        try {
            FxTestSupport.onFx(() -> {
                ((Hyperlink) cell(c, c.fieldsColumns).getGraphic()).fire();
                ((CheckBox) ((VBox) popOver().getContentNode()).getChildren().get(0)).setSelected(false);
                return null;
            });
            // The row had no field list; editing gives it one with a single field right.
            await(() -> serverRow(library, "bob").getFields().size() == 1);
        } finally {
            setPlan(false);
        }

        // A failed save (bob is no longer a user) is shown, and the table reloads what the server holds.
        File users = new File(home, "server/users.json");
        // The known users are kept to be written back in finally.
        String known = Files.readString(users.toPath());
        // An empty users map, so the server no longer knows bob and his next save fails.
        Files.writeString(users.toPath(), "{}");
        try {
            FxTestSupport.onFx(() -> {
                // Choice 1 on bob's row, the save the server rejects.
                choose(c, c.createColumn, 0, 1);
                return null;
            });
            DialogPane error = dialog("error.user_not_found");
            FxTestSupport.onFx(() -> {
                error.getScene().getWindow().hide();
                return null;
            });
            // After the error the table reloads, so every row shows create again as the server
            // still holds it.
            await(() -> c.permissionsTable.getItems().stream().allMatch(LibraryRightModel3::isCreate));
        } finally {
            Files.writeString(users.toPath(), known);
        }
    }

    static void setPlan(boolean paid) throws Exception {
        for(String name : new String[] {"paid", "corporate"}) {
            // Both private flags on CloudBilling.GET get the same value.
            Field f = CloudBilling.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(CloudBilling.GET, paid);
        }
    }

    @Test
    void rightLimitsTheLibraryScreen() throws Exception {
        // A library read from JSON with owner false, so access rests on the right alone.
        LocalLibrary library = ModelUtils.gson.fromJson("{\"owner\":false}", LocalLibrary.class);
        FieldTemplate user = new FieldTemplate("x", 1, "Assignee", "ft_user");
        FieldTemplate note = new FieldTemplate("x", 2, "Note", "ft_user");
        Entry entry = Entry.createEmpty(List.of(user, note), "x");
        LibraryAccessManager access = new LibraryAccessManager(library, FXCollections.observableArrayList(entry));
        // With no right set, creating is denied.
        assertFalse(access.canCreate().get());

        LibraryRightModel3 right = new LibraryRightModel3();
        right.mRead = 1;
        right.mWrite = 3;
        right.mDelete = 2;
        // Write is limited by a condition on field 1, and field 2 gets a field right of 0.
        right.getConditions().add(new RightConditionModel3("write", "1"));
        right.getFields().add(new FieldRightModel3(2, 0));
        access.setRight(right);
        assertTrue(access.canDelete().get());
        // Editing is denied while the Assignee field is empty, so the condition fails.
        assertFalse(access.canEdit().get());
        entry.getFields().get(0).setValue(CloudAccount.getLogin());
        // The right is set again so access is worked out anew with the login now in the field.
        access.setRight(right);
        assertTrue(access.canEdit().get());
        // The field right on field 2 hides Note.
        assertFalse(access.isFieldVisible(note));
        // Of the two named fields only "u", Assignee, stays visible.
        assertEquals(List.of("u"), new ArrayList<>(access.visibleFields(Map.of("u", user, "n", note)).keySet()));
    }

    @Test
    void licenceStaysLockedUnlessPaid() throws Exception {
        assertTrue(MementoApp.app.isLite());
        assertFalse(MementoAPI.GET.isCorporate());
        CompletableFuture<Boolean> allowed = new CompletableFuture<>();
        // runLater rather than onFx: the call only returns once the limit dialog is closed, which
        // this thread has to do.
        Platform.runLater(() -> allowed.complete(new MainController().checkLiteLimit()));
        DialogPane limit = dialog("limit.lite");
        FxTestSupport.onFx(() -> {
            ((Button) limit.lookupButton(limit.getButtonTypes().get(0))).fire();
            return null;
        });
        // Pressing the first button leaves the limit in place, so the check returns false.
        assertFalse(allowed.get(10, TimeUnit.SECONDS));
        DialogPane offer = dialog("upgrade.unavailable");
        FxTestSupport.onFx(() -> {
            offer.getScene().getWindow().hide();
            return null;
        });
        setPlan(true);
        try {
            assertFalse(MementoApp.app.isLite());
            // With the paid flags on the app is not lite and the check passes without a dialog.
            assertTrue(new MainController().checkLiteLimit());
        } finally {
            setPlan(false);
        }
    }
}
