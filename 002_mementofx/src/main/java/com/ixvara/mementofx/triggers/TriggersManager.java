/*
 * Runs library scripts with Rhino and reads a library's stored triggers and script permissions.
 * createScriptActionTask returns an unstarted task; when it runs, it fills a fresh global scope,
 * loads the JS libraries and evaluates the script, and the outcome is reported on the FX thread.
 */
package com.ixvara.mementofx.triggers;

import com.ixvara.droidbase.triggers.Trigger;
import com.ixvara.droidbase.triggers.TriggerMoments;
import com.ixvara.droidbase.triggers.TriggersPermissions;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.scene.control.Alert;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The scripts of the libraries and the permissions the user granted them.
 */
public class TriggersManager {
    private static final Logger log = Logger.getLogger(TriggersManager.class.getName());
    public static final TriggersManager INSTANCE = new TriggersManager();

    /**
     * A task that runs the trigger's script in scope; empty when it cannot run.
     */
    public Optional<Task<?>> createScriptActionTask(TriggerScriptScope scope, Trigger trigger) {
        // prepare may block in a dialog; a blank script returns empty before anything is asked.
        if (StringUtils.isBlank(trigger.getScript()) || !scope.prepare(trigger))
            return Optional.empty();
        Task<Object> task = new Task<>() {
            @Override
            protected Object call() throws Exception {
                // Rhino binds the context to the task's thread, and the finally releases it even
                // when the script throws.
                Context cx = Context.enter();
                try {
                    // Each run gets a new global, so no script state carries over from one run to
                    // the next.
                    Scriptable global = cx.initStandardObjects();
                    scope.fill(global);
                    // The globals are filled first so that library files can use them; each file
                    // is read from its path and named by that path in error messages.
                    for (String jsLib : trigger.getJsLibs())
                        cx.evaluateString(global, Files.readString(Path.of(jsLib)), jsLib, 1, null);
                    return cx.evaluateString(global, trigger.getScript(), trigger.getName(), 1, null);
                } finally {
                    Context.exit();
                }
            }

            @Override
            protected void succeeded() {
                scope.succeeded();
            }
        };
        // The failure is logged and shown in an alert headed by the trigger's name, with the
        // script error's message as its text.
        task.setOnFailed(event -> {
            log.log(Level.WARNING, "Script " + trigger.getName() + " failed", task.getException());
            Alert alert = new Alert(Alert.AlertType.ERROR, task.getException().getMessage());
            alert.setHeaderText(trigger.getName());
            alert.show();
        });
        return Optional.of(task);
    }

    /**
     * The library's stored triggers for this moment, by name.
     */
    public List<Trigger> getLibraryActions(String libraryUuid, TriggerMoments moment) {
        // Each stored JSON value becomes a Trigger; the sort puts null names first, so names b,
        // null, a come back as null, a, b.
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
        // Only the permissions list is stored, as JSON under the library's uuid, and it is
        // committed at once.
        Database.DB.scriptPermissions().put(libraryUuid, ModelUtils.gson.toJson(permissions.getPermissions()));
        Database.DB.commit();
    }
}
