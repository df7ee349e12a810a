/*
 * Keeps links from an entry to entries of another library as one string of comma-joined uuids,
 * with the target library held in the field's LinkJsonOptions. getLinkedUUIDs parses that string
 * and getSlaveLibraryUUID reads the target library; the card editor, the display text and the
 * static helpers all rely on these two methods. The properties pane writes libraryId back through
 * saveJsonOptions, and the editor and display text read it again on each call.
 * processOnChangeEntryEvent lets an entry page refresh a link field whose linked entry has
 * changed.
 */
package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.events.ChangeEntryEvent;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.utils.TitledObjectStringConverter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.CheckComboBox;

/**
 * A link to entries of another library. The value is the linked entries' uuids joined by ",".
 */
public class LinkToEntryFieldController extends FieldControllerBase implements IFieldPropertiesEx {

    @Override
    public String getCode() {
        return "ft_link_to_entry";
    }

    @Override
    public String getTitle() {
        return "field.type.link_to_entry";
    }

    /**
     * A null value becomes "" first, and StringUtils.split drops empty tokens, so null or "" give
     * an empty list and "a,,b" gives [a, b]; the list from Arrays.asList cannot grow or shrink.
     */
    static List<String> getLinkedUUIDs(EntryField field) {
        return Arrays.asList(StringUtils.split(Objects.toString(field.getValue(), ""), ','));
    }

    /**
     * Entry uuid to entry name, for the entries of the linked library.
     */
    private static Map<String, String> loadEntryNames(FieldTemplate template) {
        String libUUID = getSlaveLibraryUUID(template);
        Map<String, String> names = new LinkedHashMap<>();
        // With no library chosen yet the map is empty, so the editor offers nothing to check.
        if (libUUID == null)
            return names;
        List<FieldTemplate> fields = ModelUtils.getFields(libUUID);
        // Each stored entry is built with the linked library's own fields so that getName works;
        // the LinkedHashMap keeps the order in which the database yields the entries.
        Database.DB.entries(libUUID).values().stream().map(stored -> Entry.create(stored, fields, libUUID))
                .forEach(e -> names.put(e.getUUID(), e.getName()));
        return names;
    }

    /**
     * The names of the linked entries that still exist.
     */
    @Override
    public String getStringValue(EntryField field) {
        List<String> uuids = getLinkedUUIDs(field);
        if (uuids.isEmpty())
            return "";
        String libUUID = getSlaveLibraryUUID(field.getTemplate());
        List<FieldTemplate> fields = ModelUtils.getFields(libUUID);
        // Uuids absent from the linked library are filtered out, so "u1,u2" with u2 deleted shows
        // only u1's name; names follow the order of the stored uuids.
        return uuids.stream().map(Database.DB.entries(libUUID)::get).filter(Objects::nonNull)
                .map(stored -> Entry.create(stored, fields, libUUID).getName()).collect(Collectors.joining(", "));
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        Map<String, String> names = loadEntryNames(field.getTemplate());
        CheckComboBox<String> links = new CheckComboBox<>();
        // The items are uuids, and the converter below shows each one as its entry's name;
        // fromString returns null because no typed text is turned back into a uuid.
        links.getItems().setAll(names.keySet());
        links.setConverter(new StringConverter<>() {
            @Override
            public String toString(String uuid) {
                return names.get(uuid);
            }

            @Override
            public String fromString(String name) {
                return null;
            }
        });
        // Stored uuids are checked before the listener is added, so building the editor does not
        // rewrite the value; uuids of deleted entries are not checked and drop out at the first
        // change.
        getLinkedUUIDs(field).stream().filter(names::containsKey).forEach(links.getCheckModel()::check);
        links.getCheckModel().getCheckedItems().addListener((ListChangeListener<String>) change ->
                field.setValue(StringUtils.defaultIfEmpty(String.join(",", links.getCheckModel().getCheckedItems()), null)));
        return links;
    }

    @Override
    public boolean isSupportBulkEdit() {
        return false;
    }

    @Override
    public Class<? extends FieldJsonOptionBase> getJsonOptionsClass() {
        // Both getSlaveLibraryUUID and the properties listener cast this field's options to
        // LinkJsonOptions, so they depend on this class being returned.
        return LinkJsonOptions.class;
    }

    @Override
    public String getPropertiesExTitle() {
        return "link.library";
    }

    /**
     * Chooses the linked library among the other libraries.
     */
    @Override
    public Node createPropertiesExNode(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        ChoiceBox<LocalLibrary> library = new ChoiceBox<>();
        library.setConverter(new TitledObjectStringConverter<>());
        // The field's own library is left out, so a link can only target a different library;
        // sorted() uses LocalLibrary's natural order.
        library.getItems().setAll(Database.DB.libraries().values().stream()
                .filter(l -> !l.getUuid().equals(template.getLibUUID())).sorted().collect(Collectors.toList()));
        // The current target is selected before the listener exists, so showing the pane saves
        // nothing.
        library.getItems().stream().filter(l -> l.getUuid().equals(getSlaveLibraryUUID(template))).findFirst()
                .ifPresent(library::setValue);
        library.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The options are read again and only libraryId is replaced, so other stored options
            // are kept.
            LinkJsonOptions options = (LinkJsonOptions) getJsonOptions(template);
            options.libraryId = newValue.getUuid();
            saveJsonOptions(template, options);
        });
        return library;
    }

    /**
     * The uuid of the library the field links to.
     */
    public static String getSlaveLibraryUUID(FieldTemplate template) {
        // Going through the template's controller lets static callers use any link template; the
        // cast needs that controller to use LinkJsonOptions.
        return ((LinkJsonOptions) template.getController().getJsonOptions(template)).libraryId;
    }

    /**
     * Refreshes the link values shown for currentEntry when an entry it links to changed.
     */
    public static void processOnChangeEntryEvent(ChangeEntryEvent event, Entry currentEntry, EntryLayoutBuilder builder) {
        currentEntry.getFields().stream()
                .filter(f -> f.getController() instanceof LinkToEntryFieldController
                        && getLinkedUUIDs(f).contains(event.getEntry().getUUID()))
                .findFirst().ifPresent(builder::updateFieldValue);
    }

    public static class LinkJsonOptions extends FieldJsonOptionBase {
        /**
         * Null until a library is picked in the properties pane.
         */
        public String libraryId;
    }
}
