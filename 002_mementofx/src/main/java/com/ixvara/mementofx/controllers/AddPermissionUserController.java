package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.client.SetLibraryRightService;

import java.util.function.Consumer;

import org.controlsfx.control.PopOver;

/**
 * Asks for the login of a user to give rights to.
 */
public class AddPermissionUserController {

    public void init(Consumer<String> onLogin, SetLibraryRightService service, PopOver popup) {
        throw new UnsupportedOperationException();
    }

    public void setError(String error) {
        throw new UnsupportedOperationException();
    }
}
