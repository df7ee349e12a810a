/*
 * Lists the ways a library's entries can be shown; createView builds a new view object for the
 * chosen way on each call.
 */
package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.LocalLibrary;

/**
 * How a library's entries are shown.
 */
public enum EntriesViewType {
    LIST,
    TABLE,
    CALENDAR,
    MAP;

    public IEntriesView createView(LocalLibrary library) {
        switch (this) {
            case LIST:
                return new EntriesListView();
            case TABLE:
                return new EntriesTableView();
            case CALENDAR:
                return new EntriesCalendarView();
            // MAP and any constant without its own case end here and get a map view.
            default:
                return new EntriesMapView();
        }
    }
}
