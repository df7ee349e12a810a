/*
 * Runs MementoAPI.getRights for one library on a background thread. The list becomes the service's
 * value, and I/O errors or server refusals become the task's exception.
 */
package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.model.LibraryRightModel3;

import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Reads the cloud permissions of a library.
 */
public class GetLibraryPermissionsService extends Service<List<LibraryRightModel3>> {
    private final String libraryUuid;

    public GetLibraryPermissionsService(String libraryUuid) {
        this.libraryUuid = libraryUuid;
    }

    @Override
    protected Task<List<LibraryRightModel3>> createTask() {
        return new Task<List<LibraryRightModel3>>() {
            @Override
            protected List<LibraryRightModel3> call() throws Exception {
                // The library UUID is fixed when the service is constructed.
                return MementoAPI.GET.getRights(libraryUuid);
            }
        };
    }
}
