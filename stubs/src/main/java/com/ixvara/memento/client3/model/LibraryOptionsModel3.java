// Stand-in for the cloud client library's library options model (name chosen here): written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

public class LibraryOptionsModel3 {
    /**
     * JSON of the entry pages.
     */
    public String mEntryPages;
    public boolean mUniqueNames;
    /**
     * JSON of the script permissions the library requires.
     */
    public String mScriptsPermissions;
}
