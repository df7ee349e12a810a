/*
 * Tests link-to-entry and lookup fields against a database opened in a temporary folder. Helpers
 * persist a library and register a field template with it, then clear the template cache so later
 * getFields calls include the new template. The single test links a book to an author entry
 * through the card editor and points a lookup field at the author's library through its properties
 * pane. It then checks the view cards on both sides and the lookup's count function. The steps
 * must run in this order, because each one relies on entries and options stored by the step
 * before.
 */
package com.ixvara.mementofx.fields;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelCache;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.control.Accordion;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;

import org.controlsfx.control.CheckComboBox;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinkAndLookupTest {
    @TempDir
    File home;

    @AfterEach
    void close() {
        // The database is opened inside the test, so it is closed after each one before the next
        // test opens its own folder.
        Database.DB.close();
    }

    private static LocalLibrary library(String title) {
        LocalLibrary library = new LocalLibrary();
        library.setTitle(title);
        library.persist();
        return library;
    }

    private static FieldTemplate field(LocalLibrary library, String title, String type, FieldJsonOptionBase options) {
        // The field's position is the current number of fields in the library, so fields get 0, 1,
        // 2 in the order they are created.
        FieldTemplate t = new FieldTemplate(library.getUuid(), ModelUtils.getFields(library.getUuid()).size(), title, type);
        if (options != null)
            t.getController().saveJsonOptions(t, options);
        Database.DB.fields(library.getUuid()).put(t.getUuid(), t.createModel());
        // Without this the cached field list for the library would leave out the new template.
        ModelCache.INSTANCE.getFieldTemplatesCache().invalidate(library.getUuid());
        return t;
    }

    @Test
    void linkShowsAndChoosesEntriesOfItsLibraryAndLookupChoosesItsSource() throws Exception {
        Database.open(home);
        LocalLibrary authors = library("Authors");
        FieldTemplate name = field(authors, "Name", "ft_user", null);
        Entry ann = Entry.createEmpty(ModelUtils.getFields(authors.getUuid()), authors.getUuid());
        ann.getField(name.getUuid()).setValue("Ann");
        ann.persist();
        LocalLibrary books = library("Books");
        LinkToEntryFieldController.LinkJsonOptions link = new LinkToEntryFieldController.LinkJsonOptions();
        link.libraryId = authors.getUuid();
        FieldTemplate author = field(books, "Author", "ft_link_to_entry", link);
        FieldTemplate lookup = field(books, "Author name", "ft_lookup", null);
        Entry book = Entry.createEmpty(ModelUtils.getFields(books.getUuid()), books.getUuid());

        onFx(() -> {
            ((CheckComboBox<?>) author.getController().createCardEdit(book.getField(author.getUuid()), null)).getCheckModel().check(0);
            return null;
        });
        assertEquals(ann.getUUID(), book.getField(author.getUuid()).getValue());
        assertEquals("Ann", book.getField(author.getUuid()).getStringValue());

        onFx(() -> {
            Accordion accordion = new Accordion();
            FieldPropertiesBuilder.setupAccordion(lookup, accordion, new ILibraryFieldsGetter() {
                public List<FieldTemplate> getFields() {
                    return ModelUtils.getFields(books.getUuid());
                }

                public LocalLibrary getLibrary() {
                    return books;
                }

                public boolean isLibraryFields() {
                    return true;
                }
            });
            ((ChoiceBox<LocalLibrary>) ((Parent) accordion.getPanes().get(0).getContent()).lookup("#library")).getSelectionModel().select(0);
            return null;
        });
        LookupFieldController.LookupFieldJsonOptions options = (LookupFieldController.LookupFieldJsonOptions) lookup.getController().getJsonOptions(lookup);
        assertEquals(List.of(authors.getUuid(), name.getUuid()), List.of(options.libraryId, options.fieldId));

        // The card shows the linked author's name, or with "count" their number.
        assertTrue(onFx(() -> {
            AnchorPane card = new AnchorPane();
            // A scene is attached so applyCss can apply style classes and lookupAll can find the
            // .label nodes.
            new Scene(card);
            new EntryLayoutBuilder(books, new EntryLayoutBuilder.ViewEntryFieldBuilder(), null, "k").showEntry(card, book);
            card.applyCss();
            return card.lookupAll(".label").stream().map(n -> ((Label) n).getText()).collect(Collectors.toList());
        }).containsAll(List.of("Author name", "Ann")));
        // Ann's card lists the book that links to her.
        book.persist();
        assertTrue(onFx(() -> {
            AnchorPane card = new AnchorPane();
            new Scene(card);
            new EntryLayoutBuilder(authors, new EntryLayoutBuilder.ViewEntryFieldBuilder(), null, "k").showEntry(card, ann);
            card.applyCss();
            return card.lookupAll(".hyperlink").stream().map(n -> ((Hyperlink) n).getText()).collect(Collectors.toList());
        }).equals(List.of("Ann")));
        // With "count" the lookup yields the number of linked entries: one linked author gives
        // "1".
        options.function = "count";
        lookup.getController().saveJsonOptions(lookup, options);
        assertEquals("1", ((LookupFieldController) lookup.getController()).getLookupValue(lookup, book));
    }
}
