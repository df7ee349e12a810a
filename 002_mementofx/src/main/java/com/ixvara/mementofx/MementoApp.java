package com.ixvara.mementofx;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Collection;
import java.util.List;

import javafx.application.Application;
import javafx.stage.Stage;

import net.engio.mbassy.bus.MBassador;

/**
 * The application. Its one instance is app; every event goes through its event bus.
 */
public class MementoApp extends Application {
    public static MementoApp app;

    private final MBassador<Object> eventBus = new MBassador<>();

    @Override
    public void start(Stage primaryStage) {
        throw new UnsupportedOperationException();
    }

    public MBassador<Object> getEventBus() {
        return eventBus;
    }

    public static void openHelp(String topic) {
        throw new UnsupportedOperationException();
    }

    public void gaEventHit(String category, String action, String label) {
        throw new UnsupportedOperationException();
    }

    public boolean isLite() {
        throw new UnsupportedOperationException();
    }

    public void openEditEntry(LocalLibrary library, Entry entry) {
        throw new UnsupportedOperationException();
    }

    public void openBulkEditEntriesStage(LocalLibrary library, List<Entry> entries, Collection<FieldTemplate> fields) {
        throw new UnsupportedOperationException();
    }

    public void openViewEntry(LocalLibrary library, Entry entry) {
        throw new UnsupportedOperationException();
    }

    public void openEditLibrary(LocalLibrary library) {
        throw new UnsupportedOperationException();
    }
}
