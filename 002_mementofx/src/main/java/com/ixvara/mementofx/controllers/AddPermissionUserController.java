/*
 * Controller of a popup form that asks for a login. The add button is enabled only while the field
 * has text and the given SetLibraryRightService is not running. Pressing it clears the error label
 * and passes the trimmed login to the caller's callback, which can report problems through
 * setError. Hiding the popup empties the field.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.client.SetLibraryRightService;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.controlsfx.control.PopOver;

/**
 * Asks for the login of a user to give rights to.
 */
public class AddPermissionUserController {

    @FXML
    TextField login;
    @FXML
    Button addButton;
    @FXML
    Label error;

    private Consumer<String> onLogin;

    public void init(Consumer<String> onLogin, SetLibraryRightService service, PopOver popup) {
        this.onLogin = onLogin;
        addButton.disableProperty().bind(login.textProperty().isEmpty().or(service.runningProperty()));
        popup.setOnHidden(event -> login.clear());
    }

    public void onAdd(ActionEvent actionEvent) {
        // Repeats the button's binding, so an action that fires while it is disabled does nothing.
        if(!addButton.isDisabled()) {
            setError("");
            onLogin.accept(login.getText().trim());
        }
    }

    public void setError(String error) {
        this.error.setText(error);
    }
}
