/*
 * Builds a read-only view of one entry, showing each eligible field as a title node next to or
 * above its value node inside `fieldsContainer`. A subheader field becomes a section: the fields
 * after it go into its content pane until the next subheader. In bulk-edit mode each title is a
 * checkbox, and its selected state is kept per template UUID for the caller. `setEntry` must run
 * before `addRelatedEntries`, because the latter reads the entry function it stores.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.fields.SubheaderFieldController;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ViewEntryPageController extends AnchorPane {
    public static final int TITLE_LABEL_WIDTH = 100;
    public static final int TITLE_LABEL_SPACE = 20;
    /**
     * Equals 100 + 20 = 120, the x-offset where values begin in rows whose title sits on the left.
     */
    public static final int VALUE_LABEL_LEFT_MARGIN = TITLE_LABEL_WIDTH + TITLE_LABEL_SPACE;

    @FXML
    VBox fieldsContainer;

    private EntryLayoutBuilder.IEntryFieldBuilder        fieldBuilder;
    /**
     * Produces the entry. `apply(false)` is used to read fields, while card supervisors receive a
     * supplier calling `apply(true)`.
     */
    private Function<Boolean, Entry> entry;
    private boolean bulkEdit;
    private final Map<String, BooleanProperty> bulkIncludeFields = new HashMap<>();
    /**
     * Pane that receives the next field. It starts as `fieldsContainer` and switches to a
     * subheader's content after each subheader.
     */
    private Pane currentPane;

    public Map<String, Node> setEntry(Function<Boolean, Entry> entry, EntryPages.EntryPage page,
                                      EntryLayoutBuilder.IEntryFieldBuilder fieldBuilder, boolean bulkEdit) {
        this.bulkEdit = bulkEdit;
        this.entry = entry;
        this.fieldBuilder = fieldBuilder;
        bulkIncludeFields.clear();
        fieldsContainer.getChildren().clear();
        currentPane = fieldsContainer;

        // Keeps fields the builder accepts, that are visible, that support bulk edit when in bulk
        // mode, and that are on the page (a null page means all). Returns template UUID to value
        // node. `toMap` throws on duplicate template UUIDs.
        return entry.apply(false).getSortedFields().stream()
                .filter(f -> fieldBuilder.iBuildField(f) &&
                        f.getTemplate().getController().isVisible(f)  &&
                        (!bulkEdit || f.getController().isSupportBulkEdit()) &&
                        (page == null || page._fieldIndexes.contains(f.getTemplate().getNumber())))
                .collect(Collectors.toMap(f -> f.getTemplate().getUuid(), this::addField));
    }

    public void addRelatedEntries(LocalLibrary masterLibrary, FieldTemplate masterField, boolean multiple, EntryPages.EntryPage page){
        FXMLLoaderHelper<RelatedEntriesController> loader = new FXMLLoaderHelper<>("/views/related_entries.fxml");
        loader.getController().init(masterLibrary, entry.apply(false), masterField, multiple, page);
        fieldsContainer.getChildren().add(loader.getLayout());
    }

    private Node addField(EntryField field){
        // A subheader is always placed at the top level, so sections never nest inside a previous
        // section.
        if (field.getTemplate().getController() instanceof SubheaderFieldController) {
            currentPane = fieldsContainer;
        }
        Node        fieldTitleLabel = createFieldTitleNode(field);
        FieldControllerBase fieldController = field.getTemplate().getController();
        Node        fieldValueNode = fieldBuilder.createField(fieldController, field, currentPane);

        Pane fieldPane = createFieldPane(field, fieldTitleLabel, fieldController, fieldValueNode);
        currentPane.getChildren().add(fieldPane);
        // Binding makes the value node hide whenever its row pane is hidden.
        fieldValueNode.visibleProperty().bind(fieldPane.visibleProperty());

        if (field.getTemplate().getController() instanceof SubheaderFieldController){
            // Following fields go into the section's content, which requires the builder to return
            // a `TitledPane` with `Pane` content for subheaders.
            currentPane = (Pane) ((TitledPane)fieldValueNode).getContent();
        } else if (field.getTemplate().getController() instanceof EntryLayoutBuilder.IEntryFieldCardSupervisor){
            ((EntryLayoutBuilder.IEntryFieldCardSupervisor)field.getTemplate().getController()).supervisorEntryFieldView(currentPane, fieldValueNode, field,
                    () -> entry.apply(true));
        }

        return fieldValueNode;
    }

    public boolean isEmpty(){
        return fieldsContainer.getChildren().isEmpty();
    }

    private Pane createFieldPane(EntryField field, Node fieldTitleLabel, FieldControllerBase fieldController, Node fieldValueNode) {
        // All left positions use an `HBox` with 20px spacing and differ only in alignment. `ABOVE`
        // stacks title over value with 5px spacing, and the default shows the value without any
        // title.
        switch (fieldBuilder.getTitlePosition(fieldController, field)){
            case LEFT: {
                HBox hBox = new HBox(TITLE_LABEL_SPACE, fieldTitleLabel, fieldValueNode);
                hBox.setAlignment(Pos.BASELINE_LEFT);
                return hBox;
            }
            case LEFT_TOP: {
                HBox hBox = new HBox(TITLE_LABEL_SPACE, fieldTitleLabel, fieldValueNode);
                hBox.setAlignment(Pos.TOP_LEFT);
                return hBox;
            }
            case LEFT_CENTER: {
                HBox hBox = new HBox(TITLE_LABEL_SPACE, fieldTitleLabel, fieldValueNode);
                hBox.setAlignment(Pos.CENTER_LEFT);
                return hBox;
            }
            case ABOVE:
                return new VBox(5, fieldTitleLabel, fieldValueNode);
            // The title keeps its width but is hidden, so the value still lines up with
            // left-titled rows.
            case INVISIBLE_LEFT: {
                HBox hBox = new HBox(TITLE_LABEL_SPACE, fieldTitleLabel, fieldValueNode);
                hBox.setAlignment(Pos.BASELINE_LEFT);
                fieldTitleLabel.setVisible(false);
                return hBox;
            }
            default:
                return new VBox(fieldValueNode);
        }
    }

    private Node createFieldTitleNode(EntryField field) {
        Labeled fieldTitleLabel;
        // In bulk edit the title is a checkbox whose selected property marks the field for
        // inclusion, keyed by template UUID.
        if (bulkEdit) {
            CheckBox checkBox = new CheckBox();
            fieldTitleLabel = checkBox;
            bulkIncludeFields.put(field.getTemplate().getUuid(), checkBox.selectedProperty());
        } else {
            fieldTitleLabel = new Label();
            fieldTitleLabel.setAlignment(Pos.BASELINE_LEFT);
            fieldTitleLabel.setWrapText(true);
        }
        fieldTitleLabel.setText(field.getTemplate().getTitle());
        fieldTitleLabel.setStyle("-fx-font-size:14; -fx-text-fill: #777777");

        // The red asterisk is shown only outside bulk edit. The width is then set on the wrapping
        // `HBox`, keeping the title column at 100px.
        if (fieldBuilder.isShowRequiredMark() && field.getTemplate().isRequired() && !bulkEdit){
            Label requiredLabel = new Label("*");
            requiredLabel.setStyle("-fx-font-size:12; -fx-text-fill: #FF0000");
            HBox hBox = new HBox(5, fieldTitleLabel, requiredLabel);
            hBox.setPrefWidth(TITLE_LABEL_WIDTH);
            hBox.setMinWidth(TITLE_LABEL_WIDTH);
            return hBox;
        } else {
            fieldTitleLabel.setPrefWidth(TITLE_LABEL_WIDTH);
            fieldTitleLabel.setMinWidth(TITLE_LABEL_WIDTH);
            return fieldTitleLabel;
        }
    }

    /**
     * Returns the live map, which the next `setEntry` clears.
     */
    public Map<String, BooleanProperty> getBulkIncludeFields() {
        return bulkIncludeFields;
    }
}
