package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.FieldTemplate;

import javafx.scene.Node;

/**
 * A field type with an extra properties pane.
 */
public interface IFieldPropertiesEx {
    /**
     * A string key.
     */
    String getPropertiesExTitle();

    Node createPropertiesExNode(FieldTemplate template, ILibraryFieldsGetter fieldsGetter);
}
