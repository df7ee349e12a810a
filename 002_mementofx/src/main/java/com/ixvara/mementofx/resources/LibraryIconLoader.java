package com.ixvara.mementofx.resources;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.scene.image.Image;

public class LibraryIconLoader {
    public static final LibraryIconLoader GET = new LibraryIconLoader();

    public Image loadIconById(String iconId, int size) {
        throw new UnsupportedOperationException();
    }

    public Image loadLibraryIcon(LocalLibrary library, int size) {
        throw new UnsupportedOperationException();
    }
}
