package com.ixvara.mementofx.ui;

import com.ixvara.droidbase.lib.EntryPages;
import com.ixvara.mementofx.controllers.EntryActionToolbarController;
import com.ixvara.mementofx.controllers.ViewEntryPageController;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.FieldControllerBase;
import com.ixvara.mementofx.fields.FieldTitlePosition;
import com.ixvara.mementofx.fields.LinkToEntryFieldController;
import com.ixvara.mementofx.history.EntryRevision;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the entry card, for viewing or editing: one ViewEntryPageController per entry page of the
 * library, or one page with all fields. The container keeps the builder in its properties, so a
 * field type finds it from its node (FieldControllerBase.getEditEntryLayoutBuilder).
 */
public class EntryLayoutBuilder {
    private final LocalLibrary library;
    private final IEntryFieldBuilder fieldBuilder;
    private final Runnable onRefresh;
    private final String layoutOptionKey;
    private EntryActionToolbarController actionToolbarController;
    private Pane container;
    private Entry entry;

    /**
     * layoutOptionKey names the library option that keeps the chosen layout.
     */
    public EntryLayoutBuilder(LocalLibrary library, IEntryFieldBuilder fieldBuilder, Runnable onRefresh, String layoutOptionKey) {
        this.library = library;
        this.fieldBuilder = fieldBuilder;
        this.onRefresh = onRefresh;
        this.layoutOptionKey = layoutOptionKey;
    }

    public boolean isEditable() {
        return fieldBuilder instanceof EditEntryFieldBuilder;
    }

    /**
     * Shows a value written from outside the card, e.g. by a script, in the card's own entry.
     */
    public void updateFieldValue(EntryField field) {
        if (entry == null)
            return;
        entry.getFields().stream().filter(f -> f.getTemplate().getUuid().equals(field.getTemplate().getUuid()))
                .forEach(f -> f.setValue(field.getValue()));
        showEntry(container, entry);
    }

    public void setActionToolbarController(EntryActionToolbarController controller) {
        this.actionToolbarController = controller;
    }

    /**
     * The card of a past version of the entry, in a pane of its own; the shown entry stays.
     */
    public Node build(EntryRevision revision) {
        Pane shownContainer = container;
        Entry shown = entry;
        AnchorPane pane = new AnchorPane();
        showEntry(pane, revision.getEntry());
        container = shownContainer;
        entry = shown;
        AnchorPane.setTopAnchor(pane, 0.0);
        AnchorPane.setBottomAnchor(pane, 0.0);
        AnchorPane.setLeftAnchor(pane, 0.0);
        AnchorPane.setRightAnchor(pane, 0.0);
        return pane;
    }

    /**
     * Shows entry in container; null clears it.
     */
    public void showEntry(Pane container, Entry entry) {
        this.container = container;
        this.entry = entry;
        container.getProperties().put(EntryLayoutBuilder.class, this);
        if (entry == null) {
            container.getChildren().clear();
            return;
        }
        EntryPages pages = StringUtils.isEmpty(library.getOptions().mEntryPages) ? null
                : ModelUtils.gson.fromJson(library.getOptions().mEntryPages, EntryPages.class);
        List<EntryPages.EntryPage> pageList = pages == null || pages._pages.isEmpty()
                ? Collections.singletonList(null) : pages._pages;

        VBox card = new VBox(10);
        card.setPadding(new Insets(10));
        for (EntryPages.EntryPage page : pageList) {
            ViewEntryPageController pageController = new FXMLLoaderHelper<>("/views/view_entry_page.fxml",
                    new ViewEntryPageController()).getController();
            pageController.setEntry(current -> entry, page, fieldBuilder, false);
            // The first page lists, per link field of another library to this one, the entries that link here.
            if (page == pageList.get(0) && !isEditable())
                ModelUtils.allMasterLibraries(library.getUuid()).forEach(master -> ModelUtils.getFields(master.getUuid()).stream()
                        .filter(f -> f.getController() instanceof LinkToEntryFieldController
                                && library.getUuid().equals(LinkToEntryFieldController.getSlaveLibraryUUID(f)))
                        .forEach(f -> pageController.addRelatedEntries(master, f, true, page)));
            if (pageController.isEmpty())
                continue;
            if (!card.getChildren().isEmpty())
                card.getChildren().add(new Separator());
            card.getChildren().add(pageController);
        }
        ScrollPane scroll = new ScrollPane(card);
        scroll.setFitToWidth(true);
        AnchorPane.setTopAnchor(scroll, 0.0);
        AnchorPane.setBottomAnchor(scroll, 0.0);
        AnchorPane.setLeftAnchor(scroll, 0.0);
        AnchorPane.setRightAnchor(scroll, 0.0);
        container.getChildren().setAll(scroll);
    }

    /**
     * A field type that wires its card node itself, e.g. a button's click.
     */
    public interface IEntryFieldCardSupervisor {
        void supervisorEntryFieldView(Pane editPane, Node card, EntryField entryField, Supplier<Entry> getCurrentEntry);
    }

    /**
     * Makes the value node of each field.
     */
    public interface IEntryFieldBuilder {
        boolean iBuildField(EntryField field);

        Node createField(FieldControllerBase controller, EntryField field, Pane parent);

        FieldTitlePosition getTitlePosition(FieldControllerBase controller, EntryField field);

        boolean isShowRequiredMark();
    }

    /**
     * The card of the library screen: empty values are left out.
     */
    public static class ViewEntryFieldBuilder implements IEntryFieldBuilder {

        @Override
        public boolean iBuildField(EntryField field) {
            return !field.getController().isEmptyValue(field);
        }

        @Override
        public Node createField(FieldControllerBase controller, EntryField field, Pane parent) {
            return controller.createCardView(field, parent);
        }

        @Override
        public FieldTitlePosition getTitlePosition(FieldControllerBase controller, EntryField field) {
            return controller.getViewFieldTitlePosition(field);
        }

        @Override
        public boolean isShowRequiredMark() {
            return false;
        }
    }

    /**
     * The entry editor: every field, with its editor node writing into the entry field.
     */
    public static class EditEntryFieldBuilder extends ViewEntryFieldBuilder {

        @Override
        public boolean iBuildField(EntryField field) {
            return true;
        }

        @Override
        public Node createField(FieldControllerBase controller, EntryField field, Pane parent) {
            return controller.createCardEdit(field, parent);
        }

        @Override
        public boolean isShowRequiredMark() {
            return true;
        }
    }
}
