/*
 * Builds a label holding the profile's login for a list cell. A pending invitation disables the
 * label, and unless small is set the text is drawn at 1.3 times the font size.
 */
package com.ixvara.mementofx.ui;

import com.ixvara.memento.client3.model.UserProfileModel3;

import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * A user's name.
 */
public class UserProfileCellView {
    private final UserProfileModel3 profile;
    private final boolean wait;
    private final boolean small;

    /**
     * wait marks a pending invitation, shown greyed out.
     */
    public UserProfileCellView(UserProfileModel3 profile, boolean wait, boolean small) {
        this.profile = profile;
        this.wait = wait;
        this.small = small;
    }

    public Node getListCell() {
        Label name = new Label(profile.mLogin);
        name.setDisable(wait);
        if(!small)
            name.setStyle("-fx-font-size: 1.3em;");
        return name;
    }
}
