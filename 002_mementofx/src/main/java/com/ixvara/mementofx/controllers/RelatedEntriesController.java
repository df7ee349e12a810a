/*
 * Builds a block of links to the entries of the master library whose link field names this entry.
 * It loads every stored entry of that library and keeps those with normal status whose field value
 * lists this entry's uuid. It adds one hyperlink for each, which opens that entry in a view
 * window. When no link is added, the block is hidden and takes no space.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;

import java.util.List;
import java.util.Objects;

import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists the entries of another library that link to this entry; each opens in a window. With none
 * the block is hidden.
 */
public class RelatedEntriesController {
    public Label title;
    public VBox entries;

    public void init(LocalLibrary masterLibrary, Entry entry, FieldTemplate masterField, boolean multiple, EntryPages.EntryPage page) {
        title.setText(masterLibrary.getTitle() + ": " + masterField.getTitle());
        List<FieldTemplate> fields = ModelUtils.getFields(masterLibrary.getUuid());
        // Stored entries become Entry objects with the library's templates, so the link field can
        // be read by its template uuid.
        Database.DB.entries(masterLibrary.getUuid()).values().stream()
                .map(stored -> Entry.create(stored, fields, masterLibrary.getUuid()))
                .filter(e -> e.getStatus() == Entry.STATUS_NORMAL && links(e.getField(masterField.getUuid()), entry))
                .forEach(e -> {
                    Hyperlink link = new Hyperlink(e.getName());
                    link.setOnAction(event -> MementoApp.app.openViewEntry(masterLibrary, e));
                    entries.getChildren().add(link);
                });
        // The parent of the title is the whole block, so hiding it also hides the heading.
        title.getParent().setVisible(!entries.getChildren().isEmpty());
        title.getParent().managedProperty().bind(title.getParent().visibleProperty());
    }

    /**
     * The value is a comma-separated list of uuids; a null value becomes an empty string and
     * matches nothing. Example: "a1,b2" matches an entry whose uuid is "b2".
     */
    private static boolean links(EntryField field, Entry entry) {
        return field != null && List.of(StringUtils.split(Objects.toString(field.getValue(), ""), ',')).contains(entry.getUUID());
    }
}
