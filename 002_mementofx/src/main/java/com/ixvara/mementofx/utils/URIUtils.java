package com.ixvara.mementofx.utils;

import com.ixvara.mementofx.MementoApp;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class URIUtils {

    /**
     * Hands uri to the system's handler: the browser, or the mail program for "mailto:". Where no
     * handler exists nothing opens.
     */
    public static void openURI(String uri) {
        try {
            MementoApp.app.getHostServices().showDocument(toURI(uri).toASCIIString());
        } catch (URISyntaxException e) {
            Logger.getLogger(URIUtils.class.getName()).log(Level.WARNING, "Can't open " + uri, e);
        }
    }

    /**
     * The address as it is, or with the characters an address can't hold (the spaces of a date
     * put into it, say) quoted.
     */
    private static URI toURI(String uri) throws URISyntaxException {
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            String[] parts = uri.split("#", 2);
            int colon = parts[0].indexOf(':');
            String scheme = colon > 0 ? parts[0].substring(0, colon) : null;
            return new URI(scheme, scheme != null ? parts[0].substring(colon + 1) : parts[0], parts.length > 1 ? parts[1] : null);
        }
    }
}
