package com.ixvara.mementofx.utils;

import com.ixvara.mementofx.db.models.Entry;

import java.util.List;

public class ManualSortHelper {

    /**
     * Gives the entry at index an order time between those of its neighbours.
     */
    public static void setOrderTimeBetween(List<Entry> entries, int index) {
        if(entries.size() < 2)
            return;
        // Larger order times come first; a second apart from a single neighbour.
        long time;
        if(index == 0)
            time = entries.get(1).getOrderTime() + 1000;
        else if(index == entries.size() - 1)
            time = entries.get(index - 1).getOrderTime() - 1000;
        else
            time = (entries.get(index - 1).getOrderTime() + entries.get(index + 1).getOrderTime()) / 2;
        entries.get(index).setOrderTime(time);
        entries.get(index).persist();
    }
}
