package com.ixvara.mementofx.aggr;

import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;

import java.util.Collection;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Computes the aggregation texts of the shown entries.
 */
public class CalcAggregationService extends Service<List<String>> {
    private final LibraryAccessManager accessManager;

    public CalcAggregationService(LibraryAccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void calc(Collection<FieldTemplate> fields, List<Entry> entries) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Task<List<String>> createTask() {
        throw new UnsupportedOperationException();
    }
}
