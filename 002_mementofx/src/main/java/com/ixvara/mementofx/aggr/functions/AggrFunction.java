package com.ixvara.mementofx.aggr.functions;

/**
 * The aggregations there are: the number of entries, and the least and greatest value of a field.
 */
public enum AggrFunction implements IAggrFunction {
    COUNT("Count"),
    MIN("Min"),
    MAX("Max");

    private final String title;

    AggrFunction(String title) {
        this.title = title;
    }

    @Override
    public String getCode() {
        return name().toLowerCase();
    }

    @Override
    public String getTitle() {
        return title;
    }
}
