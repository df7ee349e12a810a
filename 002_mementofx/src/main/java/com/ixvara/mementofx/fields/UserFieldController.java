package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.search.IIndexField;

/**
 * A field holding a user's login; it can limit permissions.
 */
public class UserFieldController extends FieldControllerBase implements IIndexField {

    @Override
    public String getCode() {
        return "ft_user";
    }

    @Override
    public String getTitle() {
        return "field.type.user";
    }
}
