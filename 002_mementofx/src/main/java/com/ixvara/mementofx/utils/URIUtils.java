package com.ixvara.mementofx.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class URIUtils {

    /**
     * Opens uri with the system's handler: the browser, or the mail program for "mailto:".
     */
    public static void openURI(String uri) {
        try {
            URI u = new URI(uri);
            if ("mailto".equalsIgnoreCase(u.getScheme()))
                Desktop.getDesktop().mail(u);
            else
                Desktop.getDesktop().browse(u);
        } catch (IOException | URISyntaxException e) {
            Logger.getLogger(URIUtils.class.getName()).log(Level.WARNING, "Can't open " + uri, e);
        }
    }
}
