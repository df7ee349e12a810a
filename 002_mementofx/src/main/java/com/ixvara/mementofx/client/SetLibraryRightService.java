package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.model.LibraryRightModel3;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Saves one permission row of a library in the cloud; the value is the saved row. A restart
 * cancels a save still in flight, so the new task first sends again the rows not yet saved.
 */
public class SetLibraryRightService extends Service<LibraryRightModel3> {
    private final String libraryUuid;
    private LibraryRightModel3 right;
    private final Set<LibraryRightModel3> unsaved = new LinkedHashSet<>();

    public SetLibraryRightService(String libraryUuid) {
        this.libraryUuid = libraryUuid;
    }

    public void restart(LibraryRightModel3 right) {
        this.right = right;
        unsaved.add(right);
        restart();
    }

    @Override
    protected void succeeded() {
        unsaved.clear();
    }

    @Override
    protected void failed() {
        unsaved.clear();
    }

    @Override
    protected Task<LibraryRightModel3> createTask() {
        LibraryRightModel3 right = this.right;
        List<LibraryRightModel3> earlier = new ArrayList<>(unsaved);
        earlier.remove(right);
        return new Task<LibraryRightModel3>() {
            @Override
            protected LibraryRightModel3 call() throws Exception {
                for(LibraryRightModel3 r : earlier)
                    MementoAPI.GET.setRight(libraryUuid, r);
                return MementoAPI.GET.setRight(libraryUuid, right);
            }
        };
    }
}
