package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.client.LibraryAccessManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * The toolbar shown instead of the action toolbar while a past revision is shown.
 */
public class EntryRevisionToolbarController {

    public void init(LibraryAccessManager accessManager) {
        throw new UnsupportedOperationException();
    }

    public void setRevertCallback(EventHandler<ActionEvent> callback) {
        throw new UnsupportedOperationException();
    }
}
