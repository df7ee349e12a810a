package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;
import com.ixvara.mementofx.fields.properties.FieldPropertiesBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.PropertySheet;

/**
 * The base of the field types that choose from a list of values, kept in the options.
 */
public abstract class ChoiceFieldControllerBase extends FieldControllerBase {

    /**
     * True when each value of the field is offered as a filter tab.
     */
    public boolean isAutoTabs(FieldTemplate template) {
        return getOptions(template).autoTabs;
    }

    /**
     * A filter per value, named by it, that keeps the entries with that value.
     */
    public List<LibraryFilter> getAutoTabFilters(FieldTemplate template) {
        return getOptions(template).items.stream().map(item -> {
            LibraryFilter filter = LibraryFilter.create();
            filter.setName(item);
            filter.getConditions().add(new LibraryFilter.Condition(template.getUuid(), LibraryFilter.Condition.EQUALS, item));
            return filter;
        }).collect(Collectors.toList());
    }

    protected ChoiceJsonOptions getOptions(FieldTemplate template) {
        return (ChoiceJsonOptions) getJsonOptions(template);
    }

    @Override
    public Class<? extends FieldJsonOptionBase> getJsonOptionsClass() {
        return ChoiceJsonOptions.class;
    }

    /**
     * The values are edited as one comma-separated text.
     */
    @Override
    public List<PropertySheet.Item> getFieldProperties(FieldTemplate template, ILibraryFieldsGetter fieldsGetter) {
        return new FieldPropertiesBuilder()
                .add("choice.items", String.class, String.join(", ", getOptions(template).items), text -> {
                    ChoiceJsonOptions options = getOptions(template);
                    options.items = Arrays.stream(StringUtils.split(text, ',')).map(String::trim)
                            .filter(StringUtils::isNotEmpty).collect(Collectors.toList());
                    saveJsonOptions(template, options);
                })
                .add("choice.auto_tabs", Boolean.class, getOptions(template).autoTabs, autoTabs -> {
                    ChoiceJsonOptions options = getOptions(template);
                    options.autoTabs = autoTabs;
                    saveJsonOptions(template, options);
                })
                .build();
    }

    /**
     * Values compare in the order of the choice list.
     */
    @Override
    public int compare(EntryField field1, EntryField field2) {
        List<String> items = getOptions(field1.getTemplate()).items;
        return Integer.compare(items.indexOf(getStringValue(field1)), items.indexOf(getStringValue(field2)));
    }

    public static class ChoiceJsonOptions extends FieldJsonOptionBase {
        public List<String> items = new ArrayList<>();
        public boolean autoTabs;
    }
}
