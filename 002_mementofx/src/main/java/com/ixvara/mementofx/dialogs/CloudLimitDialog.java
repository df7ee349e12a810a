package com.ixvara.mementofx.dialogs;

import com.ixvara.resources.CommonStrings;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * Tells that a feature needs a higher plan. With upgrade, it also offers a "full version" button,
 * whose button data is YES.
 */
public class CloudLimitDialog extends Alert {

    public CloudLimitDialog(String titleKey, String message, boolean upgrade) {
        super(AlertType.INFORMATION, message);
        setTitle(CommonStrings.getString(titleKey));
        setHeaderText(CommonStrings.getString(titleKey));
        if(upgrade)
            getButtonTypes().add(0, new ButtonType(CommonStrings.getString("full_version"), ButtonBar.ButtonData.YES));
    }
}
