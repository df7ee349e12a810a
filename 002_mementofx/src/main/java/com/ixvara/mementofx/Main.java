package com.ixvara.mementofx;

import javafx.application.Application;

/**
 * Starts MementoApp from the class path, where a JavaFX Application can't be the main class itself.
 */
public class Main {

    public static void main(String[] args) {
        Application.launch(MementoApp.class, args);
    }
}
