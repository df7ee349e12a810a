package com.ixvara.mementofx.utils;

import com.ixvara.mementofx.db.models.Entry;

import java.util.List;

public class ManualSortHelper {

    /**
     * Gives the entry at index an order time between those of its neighbours.
     */
    public static void setOrderTimeBetween(List<Entry> entries, int index) {
        throw new UnsupportedOperationException();
    }
}
