package com.ixvara.mementofx.crypto;

// Stand-in: nothing in this version creates encrypted libraries, so there is no encryptor to set.

import com.ixvara.mementofx.db.models.LocalLibrary;

public class LibraryCryptManager {
    public static final LibraryCryptManager INSTANCE = new LibraryCryptManager();

    public void setEncryptor(LocalLibrary library) {
        throw new IllegalStateException("Encrypted libraries can't be opened in this version: " + library.getTitle());
    }
}
