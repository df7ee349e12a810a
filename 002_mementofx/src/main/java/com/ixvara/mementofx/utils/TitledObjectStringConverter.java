/*
 * Shows titled objects by their title in JavaFX controls, with null shown as an empty string;
 * turning text back always yields null.
 */
package com.ixvara.mementofx.utils;

import com.ixvara.droidbase.utils.ITitledObject;

import javafx.util.StringConverter;

/**
 * Shows an object by its title.
 */
public class TitledObjectStringConverter<T extends ITitledObject> extends StringConverter<T> {

    @Override
    public String toString(T object) {
        return object != null ? object.getTitle() : "";
    }

    @Override
    public T fromString(String string) {
        return null;
    }
}
