/*
 * Works out a read-only value for an entry from entries of another library that are related to it
 * by link fields in either direction, as set in LookupFieldJsonOptions: library, field,
 * aggregation and filter. The editor and the card view show the same node,
 * supervisorEntryFieldView sets that node's text, and the table column computes the same value for
 * each row. The options are edited in a pane loaded from FXML, which receives the options object,
 * the template and the fields getter.
 */
package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.aggr.functions.AggrFunction;
import com.ixvara.mementofx.controllers.LookupFieldPropertiesController;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.ui.EntryLayoutBuilder;
import com.ixvara.mementofx.ui.table.FieldTableColumn;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

/**
 * Shows a value, or an aggregation, of the entries a link field leads to. The value is not typed
 * in: the editor shows it as the card does.
 */
public class LookupFieldController extends FieldControllerBase implements IFieldPropertiesEx,
        EntryLayoutBuilder.IEntryFieldCardSupervisor {

    @Override
    public String getCode() {
        return "ft_lookup";
    }

    @Override
    public String getTitle() {
        return "field.type.lookup";
    }

    @Override
    public Node createCardEdit(EntryField field, Pane parent) {
        return createCardView(field, parent);
    }

    /**
     * The value is worked out on the card, so the field always shows.
     */
    @Override
    public boolean isEmptyValue(EntryField field) {
        return false;
    }

    /**
     * The entry comes from the supplier at call time, so the text reflects the entry's current
     * fields; the card node must be a Label, or the cast throws.
     */
    @Override
    public void supervisorEntryFieldView(Pane editPane, Node card, EntryField entryField, Supplier<Entry> getCurrentEntry) {
        ((Label) card).setText(getLookupValue(entryField.getTemplate(), getCurrentEntry.get()));
    }

    /**
     * The chosen field's values in the related entries: those the entry links to in the chosen
     * library and those there that link to the entry, kept by the filter, then aggregated or
     * joined by ", ".
     */
    public String getLookupValue(FieldTemplate template, Entry entry) {
        LookupFieldJsonOptions options = (LookupFieldJsonOptions) getJsonOptions(template);
        // Until both the library and the field are chosen, the lookup shows nothing.
        if (options.libraryId == null || options.fieldId == null)
            return "";
        Set<String> linked = linkedUUIDs(entry, options.libraryId);
        LibraryFilter filter = LibraryFilter.lookupFilter(options);
        List<FieldTemplate> fields = ModelUtils.getFields(options.libraryId);
        // An entry is kept if the current entry links to it, or if it links back to the current
        // entry. For example, if A links to B and C links to A, both B and C count. Only
        // normal-status entries are kept, a null filter keeps all of them, and entries without the
        // chosen field are dropped.
        List<EntryField> values = Database.DB.entries(options.libraryId).values().stream()
                .map(stored -> Entry.create(stored, fields, options.libraryId))
                .filter(e -> e.getStatus() == Entry.STATUS_NORMAL
                        && (linked.contains(e.getUUID()) || linkedUUIDs(e, entry.getLibUUID()).contains(entry.getUUID())))
                .filter(e -> filter == null || filter.test(e))
                .map(e -> e.getField(options.fieldId)).filter(Objects::nonNull).collect(Collectors.toList());
        // COUNT counts the kept fields before empty values are removed, so in the example above it
        // gives "2" even if C's field is empty.
        if (AggrFunction.COUNT.getCode().equals(options.function))
            return String.valueOf(values.size());
        Stream<EntryField> shown = values.stream().filter(f -> !f.getController().isEmptyValue(f));
        // Each pair is ordered by the first field's controller, so the type of the chosen field
        // sets the order.
        Comparator<EntryField> order = (f1, f2) -> f1.getController().compare(f1, f2);
        if (AggrFunction.MIN.getCode().equals(options.function))
            return shown.min(order).map(EntryField::getStringValue).orElse("");
        if (AggrFunction.MAX.getCode().equals(options.function))
            return shown.max(order).map(EntryField::getStringValue).orElse("");
        // A null function, or any other code, lists the non-empty values joined by ", ".
        return shown.map(EntryField::getStringValue).collect(Collectors.joining(", "));
    }

    @Override
    public FieldTableColumn<?> createTableColumn(FieldTemplate field, LocalLibrary currentLibrary) {
        FieldTableColumn<String> column = new FieldTableColumn<>(field);
        // The lookup runs again over the whole linked library each time the table asks for a row's
        // cell value.
        column.setCellValueFactory(cell -> new SimpleStringProperty(getLookupValue(field, cell.getValue())));
        return column;
    }

    /**
     * The entries that entry's link fields to the library hold.
     */
    private static Set<String> linkedUUIDs(Entry entry, String libraryUuid) {
        // Collecting into a set counts a uuid only once across several link fields. For example,
        // fields holding "b1" and "b1,b2" give {b1, b2}.
        return entry.getFields().stream().filter(f -> f.getController() instanceof LinkToEntryFieldController
                        && libraryUuid.equals(LinkToEntryFieldController.getSlaveLibraryUUID(f.getTemplate())))
                .flatMap(f -> LinkToEntryFieldController.getLinkedUUIDs(f).stream()).collect(Collectors.toSet());
    }

    @Override
    public boolean isCanHaveValue() {
        // Nothing is stored, because the value is derived from other entries each time.
        return false;
    }

    @Override
    public boolean isSupportBulkEdit() {
        return false;
    }

    @Override
    public Class<? extends FieldJsonOptionBase> getJsonOptionsClass() {
        return LookupFieldJsonOptions.class;
    }

    @Override
    public String getPropertiesExTitle() {
        return "field.type.lookup";
    }

    /**
     * The related library, its field, the aggregation and the filter.
     */
    @Override
    public Node createPropertiesExNode(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        FXMLLoaderHelper<LookupFieldPropertiesController> loader =
                new FXMLLoaderHelper<>("/views/lookup_field_properties.fxml", new LookupFieldPropertiesController());
        // The pane gets the options object read from the template, together with the template and
        // the fields getter.
        loader.getController().init((LookupFieldJsonOptions) getJsonOptions(template), template, fieldsGetter);
        return loader.getLayout();
    }

    public static class LookupFieldJsonOptions extends FieldJsonOptionBase {
        /**
         * Null until chosen; getLookupValue returns "" while libraryId or fieldId is null.
         */
        public String libraryId;
        public String fieldId;
        /**
         * An IAggrFunction code, or null.
         */
        public String function;
        /**
         * LibraryFilter.toScriptFilterJSON, or null.
         */
        public String filter;
    }
}
