package com.ixvara.mementofx.dialogs;

import javafx.scene.control.Alert;

/**
 * Tells that a feature needs a higher cloud plan.
 */
public class CloudLimitDialog extends Alert {

    public CloudLimitDialog(String titleKey, String message, boolean closeOnly) {
        super(AlertType.INFORMATION);
        throw new UnsupportedOperationException();
    }
}
