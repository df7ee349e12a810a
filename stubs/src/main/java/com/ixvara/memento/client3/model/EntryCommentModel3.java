// Stand-in for the cloud client library's EntryCommentModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

/**
 * A comment on an entry, or on the library when entryId is "root".
 */
public class EntryCommentModel3 {
    /**
     * The key in Database.comments.
     */
    public String uuid;
    public String entryId;
    public String text;
    /**
     * The login of the writer.
     */
    public String author;
    public long createTime;
    public long updateTime;
}
