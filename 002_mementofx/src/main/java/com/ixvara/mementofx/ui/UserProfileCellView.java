package com.ixvara.mementofx.ui;

import com.ixvara.memento.client3.model.UserProfileModel3;

import javafx.scene.Node;

/**
 * A user's avatar and name.
 */
public class UserProfileCellView {
    private final UserProfileModel3 profile;
    private final boolean wait;
    private final boolean small;

    /**
     * wait marks a pending invitation.
     */
    public UserProfileCellView(UserProfileModel3 profile, boolean wait, boolean small) {
        this.profile = profile;
        this.wait = wait;
        this.small = small;
    }

    public Node getListCell() {
        throw new UnsupportedOperationException();
    }
}
