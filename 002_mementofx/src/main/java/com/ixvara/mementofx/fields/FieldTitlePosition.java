package com.ixvara.mementofx.fields;

/**
 * Where a field's title goes beside its value on the entry card.
 */
public enum FieldTitlePosition {
    LEFT,
    LEFT_TOP,
    LEFT_CENTER,
    ABOVE,
    INVISIBLE_LEFT
}
