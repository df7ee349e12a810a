// Stand-in for the droidbase library's EntryPages: written from its callers in 002_mementofx.
package com.ixvara.droidbase.lib;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an entry card, each listing the numbers of the fields it shows.
 */
public class EntryPages {
    public List<EntryPage> _pages = new ArrayList<>();

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public static class EntryPage {
        public List<Integer> _fieldIndexes = new ArrayList<>();
    }
}
