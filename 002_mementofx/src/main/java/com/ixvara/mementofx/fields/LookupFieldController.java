package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.controllers.LookupFieldPropertiesController;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * Shows a value, or an aggregation, of the entries a link field leads to. The value is not typed
 * in: the editor shows it as the card does.
 */
public class LookupFieldController extends FieldControllerBase implements IFieldPropertiesEx {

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

    @Override
    public boolean isCanHaveValue() {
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
        loader.getController().init((LookupFieldJsonOptions) getJsonOptions(template), template, fieldsGetter);
        return loader.getLayout();
    }

    public static class LookupFieldJsonOptions extends FieldJsonOptionBase {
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
