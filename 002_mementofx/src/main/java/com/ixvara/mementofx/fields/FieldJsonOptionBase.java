package com.ixvara.mementofx.fields;

/**
 * The base of a field type's options, stored as JSON in the field template.
 */
public class FieldJsonOptionBase {
}
