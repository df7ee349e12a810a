package com.ixvara.mementofx.fields;

/**
 * A role a field type can play in a library.
 */
public enum FieldUsage {
    NOT_USAGE
}
