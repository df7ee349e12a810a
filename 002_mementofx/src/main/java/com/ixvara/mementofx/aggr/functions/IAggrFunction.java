package com.ixvara.mementofx.aggr.functions;

/**
 * An aggregation (sum, average, ...) over a field's values.
 */
public interface IAggrFunction {
    String getCode();

    String getTitle();
}
