// Stand-in for the droidbase library's FilenameUtils: written from its callers in 002_mementofx.
package com.ixvara.droidbase.utils;

public class FilenameUtils {

    /**
     * The part after the last '/' or '\', e.g. "lib/moment.js" gives "moment.js".
     */
    public static String getName(String path) {
        if (path == null)
            return null;
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
