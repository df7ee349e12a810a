package com.ixvara.mementofx.utils;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * Loads a view. A given controller is also the view's root, so its FXML is an fx:root of the
 * controller's type; otherwise the FXML names its controller.
 */
public class FXMLLoaderHelper<T> {
    private final FXMLLoader loader;

    public FXMLLoaderHelper(String fxmlPath) {
        this(fxmlPath, null);
    }

    public FXMLLoaderHelper(String fxmlPath, T controller) {
        loader = new FXMLLoader(FXMLLoaderHelper.class.getResource(fxmlPath));
        if (controller != null) {
            loader.setRoot(controller);
            loader.setController(controller);
        }
        try {
            loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public T getController() {
        return loader.getController();
    }

    public Parent getLayout() {
        return loader.getRoot();
    }
}
