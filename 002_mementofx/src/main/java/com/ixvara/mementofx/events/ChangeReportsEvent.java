/*
 * Carries only the uuid of the library whose report templates changed, fixed at construction.
 */
package com.ixvara.mementofx.events;

/**
 * A library's report templates changed.
 */
public class ChangeReportsEvent {
    private final String libUUID;

    public ChangeReportsEvent(String libUUID) {
        this.libUUID = libUUID;
    }

    public String getLibUUID() {
        return libUUID;
    }
}
