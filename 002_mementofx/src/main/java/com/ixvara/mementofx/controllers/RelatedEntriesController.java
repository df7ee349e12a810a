package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

/**
 * Lists the entries of another library that link to this entry.
 */
public class RelatedEntriesController {

    public void init(LocalLibrary masterLibrary, Entry entry, FieldTemplate masterField, boolean multiple, EntryPages.EntryPage page) {
        throw new UnsupportedOperationException();
    }
}
