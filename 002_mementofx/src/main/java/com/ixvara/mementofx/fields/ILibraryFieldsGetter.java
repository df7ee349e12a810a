package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.List;

/**
 * The fields being edited beside a field's properties.
 */
public interface ILibraryFieldsGetter {
    List<FieldTemplate> getFields();

    LocalLibrary getLibrary();

    /**
     * False when the fields are not those of a library (e.g. script arguments).
     */
    boolean isLibraryFields();
}
