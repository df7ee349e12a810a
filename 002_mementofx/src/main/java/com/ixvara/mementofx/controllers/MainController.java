package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.dialogs.CloudLimitDialog;
import com.ixvara.mementofx.events.ChangeLibraryEvent;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.mementofx.utils.TitledObjectStringConverter;
import com.ixvara.resources.CommonStrings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.layout.StackPane;

import net.engio.mbassy.listener.Handler;

/**
 * The main window, which shows the welcome screen or one library.
 */
public class MainController implements Initializable {
    public Menu editMenu;
    public Menu dataMenu;
    public Menu viewMenu;
    public ListView<LocalLibrary> librariesList;
    public StackPane content;
    public Node welcome;

    private LibraryController libraryController;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        librariesList.setCellFactory(TextFieldListCell.forListView(new TitledObjectStringConverter<>()));
        librariesList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue != null)
                openLibrary(newValue);
        });
        refreshLibraries();
        MementoApp.app.getEventBus().subscribe(this);
    }

    private void refreshLibraries() {
        librariesList.getItems().setAll(Database.DB.libraries().values().stream().sorted().toList());
    }

    /**
     * Opens the library screen; its event handlers are subscribed until another library or the
     * welcome screen replaces it.
     */
    public LibraryController openLibrary(LocalLibrary library) {
        closeLibrary();
        libraryController = new FXMLLoaderHelper<>("/views/library.fxml", new LibraryController()).getController();
        content.getChildren().setAll(libraryController);
        // The skins put the entries container into the scene, where the F5 key is registered.
        libraryController.applyCss();
        libraryController.setMainController(this);
        libraryController.init(library, null);
        MementoApp.app.getEventBus().subscribe(libraryController);
        libraryController.customizeMainMenu(editMenu, dataMenu, viewMenu);
        return libraryController;
    }

    private void closeLibrary() {
        if(libraryController != null) {
            MementoApp.app.getEventBus().unsubscribe(libraryController);
            libraryController = null;
        }
        editMenu.getItems().clear();
        dataMenu.getItems().clear();
        viewMenu.getItems().clear();
    }

    public LibraryController getLibraryController() {
        return libraryController;
    }

    public void onNewLibrary(ActionEvent actionEvent) {
        MementoApp.app.openEditLibrary(new LocalLibrary());
    }

    public void onQuit(ActionEvent actionEvent) {
        Platform.exit();
    }

    /**
     * A new library is opened; a changed one that is open is refreshed in place.
     */
    @Handler
    public void onChangeLibraryEvent(ChangeLibraryEvent e) {
        refreshLibraries();
        if(e.isNewLibrary())
            librariesList.getItems().stream().filter(l -> l.getUuid().equals(e.getLibrary().getUuid())).findFirst()
                    .ifPresent(librariesList.getSelectionModel()::select);
        else if(libraryController != null)
            libraryController.refreshLocally(e.getLibrary());
    }

    /**
     * Returns true when the action may go on; in the Lite version it offers the upgrade instead.
     */
    public boolean checkLiteLimit() {
        if(!MementoApp.app.isLite())
            return true;
        if(new CloudLimitDialog("full_version", CommonStrings.getString("limit.lite"), true).showAndWait()
                .filter(b -> b.getButtonData() == ButtonBar.ButtonData.YES).isPresent())
            openUpgrade();
        return false;
    }

    /**
     * Offers the full version, which the billing stand-in cannot sell.
     */
    public void openUpgrade() {
        new CloudLimitDialog("full_version", CommonStrings.getString("upgrade.unavailable"), false).show();
    }

    /**
     * Rebuilds the library screen; null when no library is open.
     */
    public LibraryController reopenLibrary() {
        return libraryController != null ? openLibrary(libraryController.getLibrary()) : null;
    }

    public void gotoWelcome() {
        closeLibrary();
        content.getChildren().setAll(welcome);
        librariesList.getSelectionModel().clearSelection();
    }

    public interface IMainControllerChildren {
        void setMainController(MainController mainController);
    }
}
