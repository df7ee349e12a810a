package com.ixvara.mementofx.crypto;

import com.ixvara.mementofx.db.models.LocalLibrary;

public class LibraryCryptManager {
    public static final LibraryCryptManager INSTANCE = new LibraryCryptManager();

    public void setEncryptor(LocalLibrary library) {
        throw new UnsupportedOperationException();
    }
}
