// Stand-in for the droidbase library's ButtonActionType: written from its callers in 002_mementofx.
package com.ixvara.droidbase.triggers;

import com.ixvara.droidbase.utils.ITitledObject;

/**
 * What a button field does when pressed.
 */
public enum ButtonActionType implements ITitledObject {
    URL("Open URL"),
    SCRIPT("Run script"),
    SHARE("Copy text");

    private final String title;

    ButtonActionType(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
