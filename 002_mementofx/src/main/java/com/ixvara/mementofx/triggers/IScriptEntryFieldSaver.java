package com.ixvara.mementofx.triggers;

import com.ixvara.mementofx.db.models.EntryField;

/**
 * Takes a field value a script wrote.
 */
@FunctionalInterface
public interface IScriptEntryFieldSaver {
    void save(EntryField field);
}
