package com.ixvara.mementofx.aggr;

import com.ixvara.mementofx.aggr.functions.IAggrFunction;
import com.ixvara.mementofx.db.models.FieldTemplate;

import java.util.Collection;
import java.util.List;

/**
 * Finds the aggregations the given fields yield.
 */
public class AggrBuilder {
    private final Collection<FieldTemplate> fields;

    public AggrBuilder(Collection<FieldTemplate> fields) {
        this.fields = fields;
    }

    public List<?> getAggrItems() {
        throw new UnsupportedOperationException();
    }

    public static List<IAggrFunction> listSupportedFunctions(FieldTemplate field) {
        throw new UnsupportedOperationException();
    }
}
