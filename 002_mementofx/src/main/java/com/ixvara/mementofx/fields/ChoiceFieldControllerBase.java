package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LibraryFilter;

import java.util.List;

/**
 * The base of the field types that choose from a list of values.
 */
public abstract class ChoiceFieldControllerBase extends FieldControllerBase {

    /**
     * True when each value of the field is offered as a filter tab.
     */
    public boolean isAutoTabs(FieldTemplate template) {
        throw new UnsupportedOperationException();
    }

    public List<LibraryFilter> getAutoTabFilters(FieldTemplate template) {
        throw new UnsupportedOperationException();
    }
}
