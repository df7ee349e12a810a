package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.search.IIndexField;

/**
 * A location field; its value is the address text.
 */
public class MapFieldController extends FieldControllerBase implements IIndexField {

    @Override
    public String getCode() {
        return "ft_map";
    }

    @Override
    public String getTitle() {
        return "field.type.map";
    }
}
