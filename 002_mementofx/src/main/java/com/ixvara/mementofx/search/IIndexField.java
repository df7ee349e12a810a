package com.ixvara.mementofx.search;

/**
 * Marks a field type whose values full-text search can index.
 */
public interface IIndexField {
}
