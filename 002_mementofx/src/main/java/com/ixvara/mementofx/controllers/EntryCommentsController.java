/*
 * Drives the comments list and history pane of the selected entry. Comments come from a shared
 * list filtered by the selected entry's UUID. Adding, saving and deleting write to the library's
 * comment map, commit, and post an event for other views. The history is loaded only while its
 * pane is expanded. It reloads when the pane toggles, the selection changes or the entry is saved
 * (through the bus subscription), and each reload clears currentRevision. The static helpers can
 * be used without an instance.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.CloudAccount;
import com.ixvara.memento.client3.model.EntryCommentModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.events.AddCommentEvent;
import com.ixvara.mementofx.events.ChangeCommentEvent;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.history.EntryRevision;

import java.text.DateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;

import net.engio.mbassy.listener.Handler;

/**
 * The comments and history of the selected entry. Choosing a revision in the history makes it
 * the current revision, which the library screen shows.
 */
public class EntryCommentsController {
    /**
     * Null while no history item is selected; follows the history selection.
     */
    private final ObjectProperty<EntryRevision> currentRevision = new SimpleObjectProperty<>();

    public ListView<EntryCommentModel3> commentsList;
    public TextArea commentText;
    public Button addCommentButton;
    public Button saveCommentButton;
    public Button deleteCommentButton;
    public TitledPane historyPane;
    public ListView<EntryRevision> historyList;

    private LocalLibrary library;
    private ObservableObjectValue<Entry> selectedEntry;

    /**
     * Lists the comments on the selected entry.
     */
    public void init(LocalLibrary library, ObservableObjectValue<Entry> selectedEntry, ObservableList<EntryCommentModel3> comments) {
        this.library = library;
        this.selectedEntry = selectedEntry;
        // Starts by rejecting every comment. The bound predicate is rebuilt on each selection
        // change, and with no selected entry it shows nothing.
        var entryComments = comments.filtered(c -> false);
        entryComments.predicateProperty().bind(Bindings.createObjectBinding(() -> (Predicate<EntryCommentModel3>) c ->
                selectedEntry.get() != null && selectedEntry.get().getUUID().equals(c.entryId), selectedEntry));
        commentsList.setItems(entryComments);
        setCommentCells(commentsList);
        // Selecting a comment loads its text for editing, and clearing the selection empties the
        // editor.
        commentsList.getSelectionModel().selectedItemProperty().addListener((o, old, c) -> commentText.setText(c != null ? c.text : ""));
        addCommentButton.disableProperty().bind(commentText.textProperty().isEmpty());
        saveCommentButton.disableProperty().bind(commentsList.getSelectionModel().selectedItemProperty().isNull());
        // Delete is enabled exactly when save is, that is, while a comment is selected.
        deleteCommentButton.disableProperty().bind(saveCommentButton.disableProperty());

        // A cleared history selection sets currentRevision back to null.
        historyList.getSelectionModel().selectedItemProperty().addListener((o, old, revision) -> currentRevision.set(revision));
        historyPane.expandedProperty().addListener((o, old, expanded) -> updateHistoryIfOpen());
        selectedEntry.addListener((o, old, entry) -> updateHistoryIfOpen());
        // Registers onChangeEntryEvent with the bus.
        MementoApp.app.getEventBus().subscribe(this);
    }

    /**
     * A saved entry (e.g. reverted) leaves its revision and gets a new one.
     */
    @Handler
    public void onChangeEntryEvent(ChangeEntryEvent e) {
        // Saves of other entries are ignored.
        if (selectedEntry.get() != null && selectedEntry.get().equals(e.getEntry()))
            updateHistoryIfOpen();
    }

    public ObservableBooleanValue isVisibleRevision() {
        return currentRevision.isNotNull();
    }

    /**
     * The revision being shown, or null.
     */
    public ObjectProperty<EntryRevision> currentRevision() {
        return currentRevision;
    }

    /**
     * Lists the selected entry's revisions, newest first, while the history is open; no revision
     * is shown afterwards.
     */
    public void updateHistoryIfOpen() {
        // Cleared first because the history items are about to be replaced.
        currentRevision.set(null);
        // A collapsed pane or no selected entry gives an empty list and skips loading revisions.
        historyList.getItems().setAll(historyPane.isExpanded() && selectedEntry.get() != null
                ? EntryRevision.list(selectedEntry.get()) : java.util.List.of());
    }

    public void onAddComment(ActionEvent actionEvent) {
        addComment(library, selectedEntry.get().getUUID(), commentText.getText());
        // Clears the editor so the next comment starts empty.
        commentText.clear();
    }

    public void onSaveComment(ActionEvent actionEvent) {
        EntryCommentModel3 comment = commentsList.getSelectionModel().getSelectedItem();
        // Edits the selected object in place; the creation time is kept and only the update time
        // changes.
        comment.text = commentText.getText();
        comment.updateTime = System.currentTimeMillis();
        // Putting under the same UUID replaces the stored comment.
        Database.DB.comments(library.getUuid()).put(comment.uuid, comment);
        Database.DB.commit();
        // The flag is false for an edit here and true for a deletion in onDeleteComment.
        MementoApp.app.getEventBus().post(new ChangeCommentEvent(library.getUuid(), comment, false)).now();
    }

    public void onDeleteComment(ActionEvent actionEvent) {
        EntryCommentModel3 comment = commentsList.getSelectionModel().getSelectedItem();
        Database.DB.comments(library.getUuid()).remove(comment.uuid);
        Database.DB.commit();
        MementoApp.app.getEventBus().post(new ChangeCommentEvent(library.getUuid(), comment, true)).now();
    }

    /**
     * Stores a comment by the signed-in user on the entry ("root": on the library) and tells the
     * library screen.
     */
    static void addComment(LocalLibrary library, String entryId, String text) {
        EntryCommentModel3 comment = new EntryCommentModel3();
        // A random UUID keys the new comment in the comment map.
        comment.uuid = UUID.randomUUID().toString();
        comment.entryId = entryId;
        comment.text = text;
        comment.author = CloudAccount.getLogin();
        // A new comment's creation and update times are equal.
        comment.createTime = comment.updateTime = System.currentTimeMillis();
        Database.DB.comments(library.getUuid()).put(comment.uuid, comment);
        Database.DB.commit();
        MementoApp.app.getEventBus().post(new AddCommentEvent(library.getUuid(), comment)).now();
    }

    /**
     * Shows each comment as its author, time and text.
     */
    static void setCommentCells(ListView<EntryCommentModel3> list) {
        list.setCellFactory(l -> new ListCell<>() {
            @Override
            protected void updateItem(EntryCommentModel3 c, boolean empty) {
                super.updateItem(c, empty);
                // Wrapping lets long comments span several lines.
                setWrapText(true);
                // Shows author, short date and time in the default locale, then the text on a new
                // line. Empty cells get null text, so reused cells show nothing stale.
                setText(empty || c == null ? null : c.author + ", "
                        + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(c.createTime)) + "\n" + c.text);
            }
        });
    }
}
