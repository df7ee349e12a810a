package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Pushes a library's committed structure changes to the cloud.
 */
public class PushModelService extends Service<Void> {
    private final LocalLibrary library;

    public PushModelService(LocalLibrary library) {
        this.library = library;
    }

    /**
     * The structure save starts it from its background task, so it hops to the FX thread.
     */
    @Override
    public void start() {
        if(Platform.isFxApplicationThread())
            super.start();
        else
            Platform.runLater(super::start);
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                MementoPushCommand3.PushAttr attr = new MementoPushCommand3.PushAttr();
                attr.mModels.addAll(Database.DB.modelCloudCommits(library.getUuid()));
                // A library that is not uploaded yet keeps its commits for later.
                if(library.getModelVersion() == 0 || attr.mModels.isEmpty())
                    return null;
                library.setModelVersion(MementoAPI.GET.push(library.getUuid(), attr));
                library.persist();
                Database.DB.removeModelCloudCommits(library.getUuid(), attr.mModels.size());
                Database.DB.commit();
                return null;
            }
        };
    }
}
