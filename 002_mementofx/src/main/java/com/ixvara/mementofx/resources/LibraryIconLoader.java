package com.ixvara.mementofx.resources;

import com.ixvara.mementofx.db.models.LocalLibrary;

import java.net.URL;

import javafx.scene.image.Image;

/**
 * Icons by id, from /images/icons/&lt;id&gt;.png or a "file:" URI; null when there is none.
 */
public class LibraryIconLoader {
    public static final LibraryIconLoader GET = new LibraryIconLoader();

    public Image loadIconById(String iconId, int size) {
        // A picture taken from an address is kept as a file; its id is the file's URI.
        if (iconId != null && iconId.startsWith("file:"))
            return new Image(iconId, size, size, true, true);
        URL url = iconId != null ? getClass().getResource("/images/icons/" + iconId + ".png") : null;
        return url != null ? new Image(url.toString(), size, size, true, true) : null;
    }

    public Image loadLibraryIcon(LocalLibrary library, int size) {
        return loadIconById(library.getIconId(), size);
    }
}
