package com.ixvara.mementofx.triggers;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.droidbase.triggers.TriggersPermissions;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.util.Comparator;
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

    /**
     * The library's stored triggers for this moment, by name.
     */
    public List<Trigger> getLibraryActions(String libraryUuid, TriggerMoments moment) {
        return Database.DB.triggers(libraryUuid).values().stream()
                .map(json -> ModelUtils.gson.fromJson(json, Trigger.class))
                .filter(t -> moment.name().equals(t.getMoment()))
                .sorted(Comparator.comparing(Trigger::getName, Comparator.nullsFirst(Comparator.naturalOrder())))
                .toList();
    }

    /**
     * The permissions the user granted the library's scripts.
     */
    public TriggersPermissions getPermissions(String libraryUuid) {
        return TriggersPermissions.fromJson(Database.DB.scriptPermissions().get(libraryUuid));
    }

    public void savePermissions(String libraryUuid, TriggersPermissions permissions) {
        Database.DB.scriptPermissions().put(libraryUuid, ModelUtils.gson.toJson(permissions.getPermissions()));
        Database.DB.commit();
    }
}
