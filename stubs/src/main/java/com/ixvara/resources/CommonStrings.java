// Stand-in for the shared resources library's CommonStrings: written from its callers in 002_mementofx.
package com.ixvara.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * UI texts from the "strings" bundle on the classpath. An unknown key gives the key itself.
 */
public class CommonStrings {

    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle("strings").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
