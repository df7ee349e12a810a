// Stand-in for the cloud client library's group model (name chosen here): written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

public class GroupModel3 {
    public long mId;
    public String mTitle;

    public String getTitle() {
        return mTitle;
    }
}
