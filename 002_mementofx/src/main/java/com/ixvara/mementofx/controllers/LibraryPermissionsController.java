/*
 * A JavaFX panel that shows and edits one library's access rights, with one table row per user,
 * group or all-users entry. init collects the library's user-type fields, configures every column
 * through initPermissionTable, then loads the rows with GetLibraryPermissionsService. Each edit
 * changes the row's LibraryRightModel3 in place and restarts SetLibraryRightService with it. That
 * service's success handler adds rows that are not yet listed, and its failure handler reports the
 * error in the add-user popup or in an alert. init must run before any edit or button handler,
 * because setLibraryRightService and addUserPopup are created there.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.utils.ITitledObject;
import com.ixvara.memento.client3.model.FieldRightModel3;
import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.memento.client3.model.RightConditionModel3;
import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.mementofx.client.GetLibraryPermissionsService;
import com.ixvara.mementofx.client.MementoAPI;
import com.ixvara.mementofx.client.SetLibraryRightService;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.dialogs.CloudLimitDialog;
import com.ixvara.mementofx.fields.UserFieldController;
import com.ixvara.mementofx.ui.CheckComboBoxTableCell;
import com.ixvara.mementofx.ui.UserProfileCellView;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.mementofx.utils.TitledObjectStringConverter;
import com.ixvara.resources.CommonStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ChoiceBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

import org.apache.commons.lang3.math.NumberUtils;
import org.controlsfx.control.PopOver;

/**
 * The public controls are never assigned in this class, so they must already be set when init
 * runs, because init binds and configures them.
 */
public class LibraryPermissionsController extends BorderPane {

    public ProgressIndicator progress;
    public TableView<LibraryRightModel3> permissionsTable;
    public TableColumn<LibraryRightModel3, Object> userColumn;
    public TableColumn<LibraryRightModel3, AccessItem> readColumn;
    public TableColumn<LibraryRightModel3, AccessItem> writeColumn;
    public TableColumn<LibraryRightModel3, AccessItem> createColumn;
    public TableColumn<LibraryRightModel3, AccessItem> deleteColumn;
    public Button deleteUserButton;
    public Button addUserButton;

    /**
     * Each cell value is a copy of the row's field rights, and changes to that copy are written
     * back to the row by createFieldPermissionsList.
     */
    public TableColumn<LibraryRightModel3, ObservableList<FieldRightModel3>> fieldsColumns;
    public TableColumn<LibraryRightModel3, ObservableList<SpecialPermission>> specialColumns;

    /**
     * Created in init, so it is null until init has run.
     */
    private PopOver addUserPopup;
    private LocalLibrary library;
    /**
     * One service instance saves every change, so restarting it while a save is running replaces
     * that save with the newer row.
     */
    private SetLibraryRightService setLibraryRightService;

    /**
     * Wraps an integer access code for the choice-box columns. Code 3 means the right is limited
     * by a user field, held in conditionField; other codes are labelled by the string key
     * library.permissions.<code>.
     */
    private static class AccessItem {

        private int code;
        private FieldTemplate conditionField;

        /**
         * If the stored write code is 3 but its condition does not resolve to a known user field,
         * the item falls back to code 0, so toString never sees code 3 without a field. Example:
         * write 3 with condition "7", and no user field numbered 7, gives code 0.
         */
        public static AccessItem createWrite(LibraryRightModel3 right, List<FieldTemplate> usersFields){
            AccessItem item = new AccessItem(right.getWrite());
            if(item.code == 3){
                if(!item.setConditionField(right, "write", usersFields)) {
                    item.code = 0;
                }
            }
            return item;
        }

        /**
         * Same fallback as createWrite, applied to the delete right.
         */
        public static AccessItem createDelete(LibraryRightModel3 right, List<FieldTemplate> usersFields){
            AccessItem item = new AccessItem(right.getDelete());
            if(item.code == 3){
                if(!item.setConditionField(right, "delete", usersFields)) {
                    item.code = 0;
                }
            }
            return item;
        }

        public AccessItem(int code) {
            this.code = code;
        }

        /**
         * Reads only the first condition stored for rightType and parses it as a field number,
         * using -1 when it is not numeric. It returns whether a matching user field was found.
         * With no conditions, conditionField keeps its current value, which is null for a new
         * item.
         */
        public boolean setConditionField(LibraryRightModel3 right, String rightType, List<FieldTemplate> usersFields){
            List<RightConditionModel3> condition = right.getConditionsByRight(rightType);
            if(condition.size() > 0){
                int userFieldNumber = NumberUtils.toInt(condition.get(0).getCondition(), -1);
                conditionField = usersFields.stream().filter(t -> t.getNumber() == userFieldNumber).findFirst().orElse(null);
            }
            return conditionField != null;
        }

        /**
         * A fluent setter, used to build the one-option-per-field list for code 3.
         */
        public AccessItem setConditionField(FieldTemplate conditionField) {
            this.conditionField = conditionField;
            return this;
        }

        /**
         * Comparing both the code and the field lets the choice box match a row's freshly built
         * value against its prebuilt options. Without it, the current value would not select any
         * option.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            AccessItem that = (AccessItem) o;
            return code == that.code && Objects.equals(conditionField, that.conditionField);
        }

        @Override
        public int hashCode() {
            return Objects.hash(code, conditionField);
        }

        @Override
        public String toString() {
            // Relies on conditionField being non-null whenever the code is 3, which createWrite,
            // createDelete and the option list ensure.
            if(code == 3) return conditionField.getTitle();
            return CommonStrings.getString("library.permissions." + code);
        }
    }

    /**
     * Builds one code-3 option per user field. The write and delete columns share this list.
     */
    public void initPermissionTable(List<FieldTemplate> userFields) {
        ObservableList<AccessItem> allowRightsByFields = FXCollections.observableArrayList(
                userFields.stream().map(t -> new AccessItem(3).setConditionField(t)).collect(Collectors.toList()));


        userColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(getPermissionOwner(cellData.getValue())) );
        userColumn.setCellFactory(column -> new PermissionOwnerCell());

        // Read offers only codes 1 and 2, so a row cannot lose read access through this column.
        readColumn.setCellValueFactory(cellData -> new SimpleObjectProperty(new AccessItem(cellData.getValue().getRead())));
        readColumn.setCellFactory(ChoiceBoxTableCell.forTableColumn(new AccessItem(1), new AccessItem(2) ));
        readColumn.setOnEditCommit(event -> {
            // The new code is written straight into the row model, and the whole row is then sent.
            event.getRowValue().mRead = event.getNewValue().code;
            setLibraryRightService.restart(event.getRowValue());
        });

        writeColumn.setCellValueFactory(cellData -> new SimpleObjectProperty(AccessItem.createWrite(cellData.getValue(), userFields)));
        // Options are codes 1, 2 and 0, followed by one code-3 option for each user field.
        writeColumn.setCellFactory(ChoiceBoxTableCell.forTableColumn(FXCollections.concat(
                FXCollections.observableArrayList(new AccessItem(1), new AccessItem(2), new AccessItem(0) ), allowRightsByFields) ));
        writeColumn.setOnEditCommit(event -> {
            event.getRowValue().mWrite = event.getNewValue().code;
            // Conditions are updated before the restart so that the model sent to the server
            // already carries the matching field condition.
            commitConditions(event, "write" );
            setLibraryRightService.restart(event.getRowValue());
        });

        // Create is a boolean that is shown as code 1 for true and code 0 for false.
        createColumn.setCellValueFactory(cellData -> new SimpleObjectProperty(new AccessItem(cellData.getValue().isCreate() ? 1 : 0)));
        createColumn.setCellFactory(ChoiceBoxTableCell.forTableColumn(new AccessItem(1), new AccessItem(0)));
        createColumn.setOnEditCommit(event -> {
            event.getRowValue().mCreate = event.getNewValue().code == 1;
            setLibraryRightService.restart(event.getRowValue());
        });

        deleteColumn.setCellValueFactory(cellData -> new SimpleObjectProperty(AccessItem.createDelete(cellData.getValue(), userFields)));
        deleteColumn.setCellFactory(ChoiceBoxTableCell.forTableColumn(FXCollections.concat(
                FXCollections.observableArrayList(new AccessItem(1), new AccessItem(2), new AccessItem(0) ), allowRightsByFields) ));
        deleteColumn.setOnEditCommit(event -> {
            event.getRowValue().mDelete = event.getNewValue().code;
            commitConditions(event, "delete");
            setLibraryRightService.restart(event.getRowValue());
        });

        fieldsColumns.setCellFactory(column -> new FieldPermissionCell() );
        fieldsColumns.setCellValueFactory(cellData -> new SimpleObjectProperty(createFieldPermissionsList(cellData)));

        specialColumns.setCellFactory(column -> new CheckComboBoxTableCell<>(new TitledObjectStringConverter<>(),
                FXCollections.observableArrayList(SpecialPermission.COPY_STRUCTURE)));
        specialColumns.setCellValueFactory(cellData -> new SimpleObjectProperty(
                cellData.getValue().isCanCopyStructure() ? FXCollections.observableArrayList(SpecialPermission.COPY_STRUCTURE) : FXCollections.emptyObservableList() ));
        specialColumns.setOnEditCommit(event -> {
            // Bit 8 of mWorkplace holds the copy-structure permission and the other bits are kept.
            // Example: 3 becomes 11 when checked, and 11 becomes 3 when unchecked.
            event.getRowValue().mWorkplace =  event.getNewValue().contains(SpecialPermission.COPY_STRUCTURE) ?
                    event.getRowValue().mWorkplace | 8 : event.getRowValue().mWorkplace & (~8);

            setLibraryRightService.restart(event.getRowValue());
        });
    }

    /**
     * Drops every existing condition for rightType and then, only for code 3, adds one whose value
     * is the field number as text, so this path leaves at most one condition per right. Code-3
     * values must carry a field, or getNumber would be called on null.
     */
    public void commitConditions(TableColumn.CellEditEvent<LibraryRightModel3, AccessItem> event, String rightType){
        //remove old condition if exists
        event.getRowValue().getConditions().removeIf(r -> rightType.equals(r.getRight()));
        if(event.getNewValue().code == 3){
            event.getRowValue().getConditions().add(new RightConditionModel3(
                    rightType, String.valueOf(event.getNewValue().conditionField.getNumber())));
        }
    }


    /**
     * Returns an observable copy of the row's field rights, or an empty list when the row has
     * none. Any later change to the copy replaces the row's whole field list and saves the row. A
     * new copy and listener are made whenever the cell value factory runs.
     */
    private ObservableList<FieldRightModel3> createFieldPermissionsList(
            TableColumn.CellDataFeatures<LibraryRightModel3, ObservableList<FieldRightModel3>> param) {
        ObservableList<FieldRightModel3> list = param.getValue().getFields() != null
                ? FXCollections.observableArrayList(param.getValue().getFields()) : FXCollections.observableArrayList();
        list.addListener(new ListChangeListener<FieldRightModel3>() {
            @Override
            public void onChanged(Change<? extends FieldRightModel3> c) {
                // A row with no field list gets one here, so the copy can be written back.
                if(param.getValue().getFields() == null) param.getValue().mFields = new ArrayList<>();
                param.getValue().getFields().clear();
                param.getValue().getFields().addAll(c.getList());
                setLibraryRightService.restart(param.getValue());
            }
        });

        return list;
    }


    /**
     * Shows a link with the number of field rules and opens the field-permission editor on the
     * same observable list.
     */
    private class FieldPermissionCell extends TableCell<LibraryRightModel3, ObservableList<FieldRightModel3>> {

        private Hyperlink link = new Hyperlink("Fields");

        @Override
        protected void updateItem(ObservableList<FieldRightModel3> item, boolean empty) {
            super.updateItem(item, empty);

            if(!empty){
                // The binding depends on item, so the count refreshes while the popup edits the
                // list.
                link.textProperty().bind(Bindings.createStringBinding(() ->
                        CommonStrings.getString("fields") + " (" + item.size() + ")", item));

                link.setOnAction(event -> openFieldPermissionsPopup(link, item) );
                link.setVisited(true);
                setGraphic(link);
            } else {
                setGraphic(null);
            }
        }


        /**
         * Accounts that are not corporate get a limit dialog and no editor. Otherwise the editor
         * receives the cell's list itself, so its edits fire the save listener added in
         * createFieldPermissionsList.
         */
        private void openFieldPermissionsPopup(Hyperlink link, ObservableList<FieldRightModel3> fieldsPermissions){
            if(!MementoAPI.GET.isCorporate()){
                new CloudLimitDialog("library.permissions.fields",
                        CommonStrings.getString("limit.permissions.field"), false).show();
                return;
            }

            FXMLLoaderHelper<EditFieldPermissionsController> loader = new FXMLLoaderHelper<>("/views/edit_field_permissions.fxml");
            loader.getController().init(library.getUuid(), fieldsPermissions);

            PopOver popup = new PopOver(loader.getLayout());
            popup.setTitle(CommonStrings.getString("library.permissions.fields"));
            popup.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
            popup.show(link);
        }
    }


    /**
     * Special rights that are offered in the check-combo column, each with a localized title.
     */
    enum SpecialPermission implements ITitledObject {
        COPY_STRUCTURE;

        @Override
        public String getTitle() {
            return CommonStrings.getString("permissions.special.copy_structure");
        }
    }




    /**
     * Renders the owner value produced by getPermissionOwner. A profile gets the profile view, and
     * a string gets its text plus an icon: the group icon when it starts with "@", the share icon
     * otherwise.
     */
    private static class PermissionOwnerCell extends TableCell<LibraryRightModel3, Object> {

        @Override
        protected void updateItem(Object item, boolean empty) {
            super.updateItem(item, empty);

            // A row item is required because the profile view reads isWait from it.
            // A null owner shows nothing, like an empty row.
            if (!empty && item != null && getTableRow().getItem() != null) {
                if (item instanceof UserProfileModel3) {
                    setText(null);
                    setGraphic(new UserProfileCellView(((UserProfileModel3) item),
                            getTableRow().getItem().isWait(), true).getListCell());
                } else if (item instanceof String) {
                    setText(item.toString());
                    setGraphicTextGap(8);
                    ImageView imageView = new ImageView(new Image(item.toString().startsWith("@") ?
                            "/images/ui/user-groups-64.png" : "/images/ui/share-62.png"));
                    imageView.setFitHeight(32);
                    imageView.setFitWidth(32);

                    setGraphic(imageView);
                }
            } else {
                setText(null);
                setGraphic(null);
            }
        }
    }


    /**
     * Groups become "@" plus the group title, which PermissionOwnerCell uses to choose the group
     * icon. The sentinel login becomes a localized all-users label. Any other login is looked up
     * in the local database as a user profile.
     */
    private Object getPermissionOwner(LibraryRightModel3 rightModel){
        if(rightModel.isRightForGroup()){
            return "@" + rightModel.getGroup().getTitle();
        } else if("_all_memento_users_".equals(rightModel.mUserLogin)){
            return CommonStrings.getString("library.permissions.all");
        } else {
            return Database.DB.getUserProfile(rightModel.mUserLogin);
        }
    }


    /**
     * Order matters: columns are configured before loading starts, and the save service and popup
     * exist before the table can be edited.
     */
    public void init(LocalLibrary library) {
        this.library = library;
        // Only fields whose controller is a UserFieldController can act as conditions for write or
        // delete rights.
        List<FieldTemplate> userFields = ModelUtils.getFields(library.getUuid()).stream().
                filter(t -> t.getController() instanceof UserFieldController).collect(Collectors.toList());

        initPermissionTable(userFields);

        GetLibraryPermissionsService getPermission = new GetLibraryPermissionsService(library.getUuid());
        // The spinner shows while the load runs, and the table is hidden during that time.
        progress.visibleProperty().bind(getPermission.runningProperty());
        permissionsTable.visibleProperty().bind(progress.visibleProperty().not());
        // A successful load replaces every row, which also resets edits the server did not keep.
        getPermission.setOnSucceeded(event -> permissionsTable.getItems().setAll(getPermission.getValue()));
        getPermission.start();

        setLibraryRightService = new SetLibraryRightService(library.getUuid());
        setLibraryRightService.setOnSucceeded(event -> {
            //если прав пользователя больше нет - ничего делать не нужно
            if(!setLibraryRightService.getValue().isAllDeny()) {
                // Rows that are already listed were edited in place, so only a login with no row
                // yet is appended and selected.
                Integer index = getRightModelIndex(setLibraryRightService.getValue().mUserLogin);
                if (index == null) {
                    permissionsTable.getItems().add(setLibraryRightService.getValue());
                    permissionsTable.getSelectionModel().select(setLibraryRightService.getValue());
                }

                addUserPopup.hide();
            }
        });

        // The add-user popup is built once here and reused each time it is shown.
        FXMLLoaderHelper<AddPermissionUserController> loader = new FXMLLoaderHelper<>("/views/add_permission_user.fxml");
        addUserPopup = new PopOver(loader.getLayout());

        // A newly added user starts with create allowed and code 1 for read, write and delete, and
        // it is sent before any row exists.
        loader.getController().init((login) -> {
            LibraryRightModel3 rightModel = new LibraryRightModel3();
            rightModel.mUserLogin = login;
            rightModel.mCreate = true;
            rightModel.mRead = 1;
            rightModel.mWrite = 1;
            rightModel.mDelete = 1;
            setLibraryRightService.restart(rightModel);
        }, setLibraryRightService, addUserPopup);

        addUserPopup.setTitle(CommonStrings.getString("library.permissions.add_user"));
        addUserPopup.setArrowLocation(PopOver.ArrowLocation.TOP_LEFT);
        // Each time the popup opens, the error message from an earlier attempt is cleared.
        addUserPopup.setOnShowing(event -> loader.getController().setError(""));

        setLibraryRightService.setOnFailed(event -> {
            // Failures show a message in the add-user popup while it is open. A failed edit from
            // the table is shown in an alert and the table is reloaded with what the server holds.
            if(addUserPopup.isShowing()) {
                loader.getController().setError(getAddUserErrorMessage());
            } else {
                new Alert(Alert.AlertType.ERROR, getAddUserErrorMessage()).show();
                getPermission.restart();
            }
        });

        // Delete acts on the selected row, so the button stays disabled without a selection.
        deleteUserButton.disableProperty().bind(permissionsTable.getSelectionModel().selectedItemProperty().isNull());

    }

    /**
     * Server request errors are mapped to a localized string under the key error.<message>. Any
     * other exception shows its raw message.
     */
    private String getAddUserErrorMessage(){
        if(setLibraryRightService.getException() instanceof MementoAPI.MementoRequestException){
            return CommonStrings.getString("error." +
                    ((MementoAPI.MementoRequestException)setLibraryRightService.getException()).getErrorMessage());
        } else {
            return setLibraryRightService.getException().getMessage();
        }
    }

    /**
     * Returns the position of the first row whose login equals the given one, or null when there
     * is none.
     */
    private Integer getRightModelIndex(String login) {
        LibraryRightModel3 model = permissionsTable.getItems().stream()
                .filter(right -> right.mUserLogin.equals(login)).findFirst().orElse(null);
        return model != null ? permissionsTable.getItems().indexOf(model) : null;
    }


    /**
     * The row leaves the table before the save. It is then sent with every right zeroed and create
     * set to false. If the save fails, the reload in the failure handler restores the row.
     */
    public void onDelete(ActionEvent actionEvent) {
        LibraryRightModel3 item = permissionsTable.getSelectionModel().getSelectedItem();
        permissionsTable.getItems().remove(item);
        item.mDelete = 0; item.mWrite = 0; item.mRead = 0; item.mCreate = false;
        setLibraryRightService.restart(item);
    }

    public void onAddUser(ActionEvent actionEvent) {
        // The popup opens anchored to the add button. Its success handler hides it after a save.
        addUserPopup.show(this.addUserButton);
        addUserPopup.setDetachable(false);
    }

    /**
     * Adds the all-users entry as read-only, with read 1 and write, delete and create off. If that
     * entry already exists, it is selected instead of being added twice.
     */
    public void onAddPublic(ActionEvent actionEvent) {
        Integer index = getRightModelIndex("_all_memento_users_");
        if(index == null) {
            LibraryRightModel3 rightModel = new LibraryRightModel3();
            rightModel.mUserLogin = "_all_memento_users_";
            rightModel.mCreate = false;
            rightModel.mWrite = 0;
            rightModel.mDelete = 0;
            rightModel.mRead = 1;
            setLibraryRightService.restart(rightModel);
        } else {
            permissionsTable.getSelectionModel().select(index.intValue());
        }
    }

}
