package com.ixvara.mementofx.fields;

/**
 * Where a field's title goes beside its value on the entry card.
 */
public enum FieldTitlePosition {
    LEFT,
    LEFT_TOP,
    LEFT_CENTER,
    ABOVE,
    INVISIBLE_LEFT,
    /**
     * No title at all, e.g. a subheader, whose pane shows the title.
     */
    NONE
}
