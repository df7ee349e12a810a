/*
 * Edits and saves a library's structure: its title, icon, entry pages, unique-names flag and field
 * templates, all taken from the fields tab controller. The save button stays disabled for as long
 * as that controller's binding says so. onSave clears the library's cache entry and runs
 * SaveLibraryService behind a progress dialog. The background task compares the edits with the
 * stored library and collects the differences in a model container. The first time a library is
 * saved, it is also uploaded. The task then persists the library, gives existing entries default
 * values for new fields, and commits and pushes the container if anything changed. On success the
 * task posts a ChangeLibraryEvent and closes the window; on failure it shows an exception dialog.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.MementoUploadLibraryCommand3;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.cache.LibraryCommonCache;
import com.ixvara.mementofx.client.MementoAPI;
import com.ixvara.mementofx.client.PushModelService;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelCache;
import com.ixvara.mementofx.dialogs.ExceptionDialog;
import com.ixvara.mementofx.events.ChangeLibraryEvent;
import com.ixvara.resources.CommonStrings;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.dialog.ProgressDialog;

public class EditLibraryController extends BorderPane implements Initializable {

    public Button saveButton;

    @FXML
    private EditLibraryFieldsController fieldsTabController;

    private LocalLibrary library;
    /**
     * The target group is used only when the library is uploaded for the first time, and only if
     * it is not null.
     */
    private Long targetGroupId;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        saveButton.disableProperty().bind(fieldsTabController.getSaveDisableBinding());
    }

    public void setLibrary(LocalLibrary library,  Collection<FieldTemplate> templates) {
        this.library = library;
        fieldsTabController.setLibrary(library, templates);
    }

    public EditLibraryController setTargetGroupId(Long targetGroupId) {
        this.targetGroupId = targetGroupId;
        return this;
    }

    public void onSave(ActionEvent actionEvent) {
        // The library's cache entry is cleared before the save starts, so later reads do not use
        // the old structure.
        LibraryCommonCache.GET.clear(library.getUuid());

        SaveLibraryService saveLibraryService = new SaveLibraryService();
        // The progress dialog follows the service's state, so it is set up before start is called.
        ProgressDialog saveProgressDialog = new ProgressDialog(saveLibraryService);
        saveProgressDialog.setTitle(fieldsTabController.getLibraryTitle());
        saveProgressDialog.setHeaderText(null);
        saveProgressDialog.setContentText(CommonStrings.getString("edit_library.progress.save_structure"));
        saveLibraryService.start();
    }

    private void close() {
        ((Stage)saveButton.getScene().getWindow()).close();
    }

    public void onCancel(ActionEvent actionEvent) {
        close();
    }

    public void onHelp(ActionEvent actionEvent) {
        MementoApp.openHelp("creating-a-new-library");
    }

    private class SaveLibraryService extends Service<Void> {
        /**
         * Set on the background thread by the task and read in succeeded on the FX thread, where
         * it marks the posted event as a new library.
         */
        private boolean newLibrary;

        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    MementoPushCommand3.PushAttr.LibraryModelContainer modelContainer = new MementoPushCommand3.PushAttr.LibraryModelContainer(24);

                    String libraryTitle = fieldsTabController.getLibraryTitle();
                    // StringUtils.equals treats two nulls as equal, so a change is recorded only
                    // when the title really differs; the icon below works the same way.
                    if( !StringUtils.equals(library.getTitle(), libraryTitle)) {
                        modelContainer.setLibraryTitle(libraryTitle);
                        library.setTitle(libraryTitle);
                    }
                    String libraryIconId = fieldsTabController.getLibraryIconId();
                    if( !StringUtils.equals(library.getIconId(), libraryIconId)) {
                        modelContainer.setLibraryIcon(libraryIconId);
                        library.setIconId(libraryIconId);
                    }
                    EntryPages pages = fieldsTabController.getEntryPages();
                    if(fieldsTabController.isChangedEntryPages(pages)) {
                        library.getOptions().mEntryPages = pages.toJsonString();
                        modelContainer.setOptions(library.getOptions());
                    }

                    // Both this check and the entry-pages check put the same options object into
                    // the container, so a change to either one sends the full options.
                    if(fieldsTabController.isUniqueNames() != library.getOptions().mUniqueNames) {
                        library.getOptions().mUniqueNames = fieldsTabController.isUniqueNames();
                        modelContainer.setOptions(library.getOptions());
                    }

                    // fields maps the template UUID to each stored field model. newTemplates is
                    // taken before the loop below adds the changed templates to this map;
                    // otherwise every changed template would already be a key and none would count
                    // as new.
                    Map<String, FieldTemplateModel3> fields = Database.DB.fields(library.getUuid());
                    List<FieldTemplate> changedTemplates = fieldsTabController.getChangedTemplates();
                    List<FieldTemplate> newTemplates = changedTemplates.stream()
                            .filter(t -> !fields.containsKey(t.getUuid())).collect(Collectors.toList());

                    changedTemplates.forEach( t -> {
                        FieldTemplateModel3 ftm = t.createModel();
                        modelContainer.addField(ftm);
                        fields.put(ftm.mTemplateUUID, ftm);
                    });

                    List<FieldTemplate> allTemplates = fieldsTabController.getAllTemplates();
                    Set<String> allTemplatesUUIDs = allTemplates.stream()
                            .map(FieldTemplate::getUuid).collect(Collectors.toSet());

                    // A stored field whose UUID is no longer among the tab's templates is marked
                    // deleted and sent once. A null mDeleted counts as not deleted, and fields
                    // already deleted are skipped, so they are not sent again.
                    fields.entrySet().stream()
                            .filter(e -> !allTemplatesUUIDs.contains(e.getKey()) && (e.getValue().mDeleted == null || !e.getValue().mDeleted))
                            .map(Map.Entry::getValue)
                            .forEach(t -> {
                                t.mDeleted = true;
                                modelContainer.addField(t);
                                fields.put(t.mTemplateUUID, t);
                            });

                    // A model version of 0 means the library has never been uploaded. The upload
                    // sets the model version returned by the server, and persist below then stores
                    // it.
                    if(library.getModelVersion() == 0) {
                        uploadLibrary();
                        newLibrary = true;
                        MementoApp.app.gaEventHit("feature", "new_library", null);
                    }

                    library.persist();
                    // The cached field templates are dropped after persist, so the next read loads
                    // the saved templates.
                    ModelCache.INSTANCE.getFieldTemplatesCache().invalidate(library.getUuid());

                    if(newTemplates.size() > 0) {
                        addDefaultFieldToEntries(allTemplates, newTemplates);
                    }

                    // With no recorded change, nothing is committed and no push service starts.
                    if(!modelContainer.isEmpty()) {
                        Database.DB.putModelCloudCommit(library.getUuid(), modelContainer);
                        new PushModelService(library).start();
                    }
                    return null;
                }

                private void uploadLibrary() throws IOException, MementoAPI.MementoRequestException {
                    int libraryColor = -13783129;
                    MementoUploadLibraryCommand3.UploadLibrary uploadLibTask = new MementoUploadLibraryCommand3.UploadLibrary(
                            library.getUuid(), library.getTitle(), library.getIconId(),
                            libraryColor,
                            24);
                    // A failing upload throws out of call, so the service reports failure and
                    // nothing after it in the task runs.
                    MementoUploadLibraryCommand3.UploadLibraryResult attr = MementoAPI.GET.uploadLibrary(uploadLibTask);

                    library.setModelVersion(attr.getModelVersion());
                    if(targetGroupId != null) {
                        MementoAPI.GET.setLibraryGroup(library.getUuid(), targetGroupId);
                    }
                }

                // Every stored entry of the library is rebuilt against the full template list,
                // then receives a default value for each new template and is persisted.
                private void addDefaultFieldToEntries(List<FieldTemplate> templates, List<FieldTemplate> newTemplates) {
                    Database.DB.entries(library.getUuid()).values()
                            .stream().map(e -> Entry.create(e, templates, library.getUuid()))
                            .forEach(e -> addDefaultFieldToEntry(e, newTemplates));
                }

                private void addDefaultFieldToEntry(Entry entry, List<FieldTemplate> newTemplates) {
                    newTemplates.forEach(t -> entry.putField(EntryField.createDefault(t)));
                    entry.persist();
                }
            };
        }

        @Override
        protected void failed() {
            // The fixed message wraps the task's exception as its cause, so the dialog can show
            // the underlying error.
            new ExceptionDialog(new Exception("There was a problem creating this library", getException())).show();
        }

        @Override
        protected void succeeded() {
            // succeeded runs on the FX thread; the event is posted immediately and then the
            // editing window closes.
            MementoApp.app.getEventBus().post(new ChangeLibraryEvent(library, true).setNewLibrary(newLibrary)).now();
            close();
        }
    }

}
