package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.model.LibraryRightModel3;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Saves one permission row of a library in the cloud; the value is the saved row.
 */
public class SetLibraryRightService extends Service<LibraryRightModel3> {
    private final String libraryUuid;
    private LibraryRightModel3 right;

    public SetLibraryRightService(String libraryUuid) {
        this.libraryUuid = libraryUuid;
    }

    public void restart(LibraryRightModel3 right) {
        this.right = right;
        restart();
    }

    @Override
    protected Task<LibraryRightModel3> createTask() {
        LibraryRightModel3 right = this.right;
        return new Task<LibraryRightModel3>() {
            @Override
            protected LibraryRightModel3 call() throws Exception {
                return MementoAPI.GET.setRight(libraryUuid, right);
            }
        };
    }
}
