package com.ixvara.mementofx.aggr;

import com.ixvara.mementofx.aggr.functions.AggrFunction;
import com.ixvara.mementofx.aggr.functions.IAggrFunction;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.fields.DateTimeFieldController;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the aggregations the given fields yield: the least and greatest value of each field whose
 * values are numbers (date-time).
 */
public class AggrBuilder {
    private final Collection<FieldTemplate> fields;

    public AggrBuilder(Collection<FieldTemplate> fields) {
        this.fields = fields;
    }

    public List<AggrItem> getAggrItems() {
        return fields.stream().flatMap(f -> listSupportedFunctions(f).stream()
                .filter(fn -> fn != AggrFunction.COUNT).map(fn -> new AggrItem(f, fn))).toList();
    }

    public static List<IAggrFunction> listSupportedFunctions(FieldTemplate field) {
        return field.getController() instanceof DateTimeFieldController
                ? List.of(AggrFunction.COUNT, AggrFunction.MIN, AggrFunction.MAX) : List.of(AggrFunction.COUNT);
    }

    /**
     * One function over one field.
     */
    public record AggrItem(FieldTemplate field, IAggrFunction function) {

        /**
         * "Title Min: value", shown as the field shows it; null when no entry has a value.
         */
        public String calc(List<Entry> entries) {
            Comparator<EntryField> byValue = Comparator.comparingDouble(f -> ((Number) f.getValue()).doubleValue());
            return entries.stream()
                    .flatMap(e -> e.getFields().stream())
                    .filter(f -> f.getTemplate().getUuid().equals(field.getUuid()) && f.getValue() instanceof Number)
                    .reduce((a, b) -> (function == AggrFunction.MIN) == (byValue.compare(a, b) <= 0) ? a : b)
                    .map(f -> field.getTitle() + " " + function.getTitle() + ": " + f.getStringValue())
                    .orElse(null);
        }
    }
}
