package com.ixvara.mementofx.dialogs;

/**
 * Shows an error with its stack trace.
 */
public class ExceptionDialog extends org.controlsfx.dialog.ExceptionDialog {

    public ExceptionDialog(Throwable exception) {
        super(exception);
    }
}
