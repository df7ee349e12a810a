package com.ixvara.mementofx.events;

/**
 * A message for the notification bar.
 */
public class ShowNotificationEvent {
    private final String message;

    public ShowNotificationEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
