package com.ixvara.mementofx.aggr;

import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Computes the aggregation texts of the shown entries: their number, then the aggregations of the
 * visible fields.
 */
public class CalcAggregationService extends Service<List<String>> {
    private final LibraryAccessManager accessManager;
    private List<FieldTemplate> fields = List.of();
    private List<Entry> entries = List.of();

    public CalcAggregationService(LibraryAccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void calc(Collection<FieldTemplate> fields, List<Entry> entries) {
        // Copied here, on the FX thread, so the task never reads lists that change meanwhile.
        this.fields = fields.stream().filter(accessManager::isFieldVisible).sorted().toList();
        this.entries = new ArrayList<>(entries);
        restart();
    }

    @Override
    protected Task<List<String>> createTask() {
        List<FieldTemplate> fields = this.fields;
        List<Entry> entries = this.entries;
        return new Task<>() {
            @Override
            protected List<String> call() {
                List<String> result = new ArrayList<>();
                result.add("Entries: " + entries.size());
                new AggrBuilder(fields).getAggrItems().stream().map(i -> i.calc(entries)).filter(Objects::nonNull).forEach(result::add);
                return result;
            }
        };
    }
}
