/*
 * Builds JavaFX string converters from a function. Each converter only turns objects into text,
 * and fromString always returns null.
 */
package com.ixvara.mementofx.utils;

import java.util.function.Function;

import javafx.util.StringConverter;

public class TextUtils {

    /**
     * A one-way converter that shows objects with toText.
     */
    public static <T> StringConverter<T> creteStringConverter(Function<T, String> toText) {
        return new StringConverter<T>() {
            @Override
            public String toString(T object) {
                return toText.apply(object);
            }

            @Override
            public T fromString(String string) {
                return null;
            }
        };
    }
}
