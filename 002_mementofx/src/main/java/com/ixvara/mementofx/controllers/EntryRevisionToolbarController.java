package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.client.LibraryAccessManager;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * The toolbar shown instead of the action toolbar while a past revision is shown.
 */
public class EntryRevisionToolbarController {
    public Button revertButton;

    public void init(LibraryAccessManager accessManager) {
        revertButton.disableProperty().bind(Bindings.not(accessManager.canEdit()));
    }

    public void setRevertCallback(EventHandler<ActionEvent> callback) {
        revertButton.setOnAction(callback);
    }
}
