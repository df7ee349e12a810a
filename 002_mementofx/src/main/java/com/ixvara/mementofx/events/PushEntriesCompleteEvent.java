package com.ixvara.mementofx.events;

/**
 * A push of a library's entries finished.
 */
public class PushEntriesCompleteEvent {
    private final String libUUID;

    public PushEntriesCompleteEvent(String libUUID) {
        this.libUUID = libUUID;
    }

    public String getLibUUID() {
        return libUUID;
    }
}
