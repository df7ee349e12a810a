// Stand-in for the cloud client library's FieldRightModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

/**
 * One per-field permission of a library right.
 */
public class FieldRightModel3 {
}
