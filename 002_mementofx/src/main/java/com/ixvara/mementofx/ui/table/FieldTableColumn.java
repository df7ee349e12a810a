/*
 * A table column of entries, headed by the field template's title; nothing else of the template is
 * used.
 */
package com.ixvara.mementofx.ui.table;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;

import javafx.scene.control.TableColumn;

/**
 * The table column of one field.
 */
public class FieldTableColumn<T> extends TableColumn<Entry, T> {

    public FieldTableColumn(FieldTemplate field) {
        super(field.getTitle());
    }
}
