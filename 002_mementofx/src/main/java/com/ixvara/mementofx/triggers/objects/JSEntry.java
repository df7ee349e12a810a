package com.ixvara.mementofx.triggers.objects;

import com.ixvara.mementofx.triggers.IScriptEntryFieldSaver;

/**
 * The entry as a script sees it.
 */
public class JSEntry {
    private IScriptEntryFieldSaver fieldSaver;

    /**
     * Where the script's field writes go.
     */
    public void setFieldSaver(IScriptEntryFieldSaver fieldSaver) {
        this.fieldSaver = fieldSaver;
    }
}
