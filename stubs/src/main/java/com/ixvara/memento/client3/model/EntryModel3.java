// Stand-in for the cloud client library's entry model: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

/**
 * One pushed or pulled entry.
 */
public class EntryModel3 {
    public String mUUID;
    /**
     * The stored entry as JSON; null when it was deleted.
     */
    public String mJson;
    public String mAuthor;
    /**
     * The library revision of the push that stored it, set by the server.
     */
    public int mRevision;

    public EntryModel3(String uuid, String json) {
        mUUID = uuid;
        mJson = json;
    }
}
