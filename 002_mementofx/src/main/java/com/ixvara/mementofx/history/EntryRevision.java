package com.ixvara.mementofx.history;

/**
 * A past version of an entry.
 */
public class EntryRevision {
}
