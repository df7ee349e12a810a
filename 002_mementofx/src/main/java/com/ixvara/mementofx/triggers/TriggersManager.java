package com.ixvara.mementofx.triggers;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.droidbase.triggers.TriggersPermissions;

import java.util.List;
import java.util.Optional;

import javafx.concurrent.Task;

/**
 * The scripts of the libraries and the permissions the user granted them.
 */
public class TriggersManager {
    public static final TriggersManager INSTANCE = new TriggersManager();

    /**
     * A task that runs the trigger's script in scope; empty when it cannot run.
     */
    public Optional<Task<?>> createScriptActionTask(TriggerScriptScope scope, Trigger trigger) {
        throw new UnsupportedOperationException();
    }

    public List<Trigger> getLibraryActions(String libraryUuid, TriggerMoments moment) {
        throw new UnsupportedOperationException();
    }

    /**
     * The permissions the user granted the library's scripts.
     */
    public TriggersPermissions getPermissions(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    public void savePermissions(String libraryUuid, TriggersPermissions permissions) {
        throw new UnsupportedOperationException();
    }
}
