/*
 * Keeps a named list of field conditions. test passes an entry only when every condition holds, so
 * a filter with no conditions passes every entry. The whole filter travels as Gson JSON:
 * toScriptFilterJSON writes it and lookupFilter reads it back from a lookup field's options.
 */
package com.ixvara.mementofx.db.models;

import com.ixvara.mementofx.fields.LookupFieldController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A saved filter of a library, possibly shown as a tab. An entry passes when it meets every condition.
 */
public class LibraryFilter implements Comparable<LibraryFilter> {
    private String uuid;
    private String name;
    private boolean useAsTab;
    private List<Condition> conditions = new ArrayList<>();

    public static LibraryFilter create() {
        LibraryFilter filter = new LibraryFilter();
        // Only create assigns a uuid; a filter read from JSON keeps the uuid it was stored with.
        filter.uuid = UUID.randomUUID().toString();
        return filter;
    }

    /**
     * The filter of a lookup field, read from options.filter; null when there is none.
     */
    public static LibraryFilter lookupFilter(LookupFieldController.LookupFieldJsonOptions options) {
        return options.filter != null ? ModelUtils.gson.fromJson(options.filter, LibraryFilter.class) : null;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUseAsTab() {
        return useAsTab;
    }

    public void setUseAsTab(boolean useAsTab) {
        this.useAsTab = useAsTab;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public boolean test(Entry entry) {
        return conditions.stream().allMatch(c -> c.test(entry));
    }

    /**
     * The form that lookupFilter reads back.
     */
    public String toScriptFilterJSON() {
        return ModelUtils.gson.toJson(this);
    }

    @Override
    public int compareTo(LibraryFilter o) {
        // Orders by name ignoring case, and StringUtils puts a null name first.
        return StringUtils.compareIgnoreCase(name, o.name);
    }

    /**
     * A field's string value compared with value by operator.
     */
    public static class Condition {
        /**
         * The operator codes as stored; test throws IllegalArgumentException for any other code.
         */
        public static final String EQUALS = "=";
        public static final String NOT_EQUALS = "!=";
        public static final String CONTAINS = "contains";
        public static final String EMPTY = "empty";
        public static final String NOT_EMPTY = "not_empty";

        /**
         * A template uuid, looked up on the entry when the condition is tested.
         */
        private String field;
        private String operator;
        private String value;

        public Condition(String field, String operator, String value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public String getValue() {
            return value;
        }

        boolean test(Entry entry) {
            EntryField f = entry.getField(field);
            // A field the entry lacks reads as empty, so EMPTY passes, and so does EQUALS with a
            // value of "" or null.
            String s = f != null ? StringUtils.defaultString(f.getStringValue()) : "";
            switch (operator) {
                case EQUALS: return s.equals(StringUtils.defaultString(value));
                case NOT_EQUALS: return !s.equals(StringUtils.defaultString(value));
                // CONTAINS ignores case and EQUALS does not: "Paris" contains "par", but "Paris"
                // doesn't equal "paris". A null value never matches CONTAINS.
                case CONTAINS: return StringUtils.containsIgnoreCase(s, value);
                case EMPTY: return s.isEmpty();
                case NOT_EMPTY: return !s.isEmpty();
                default: throw new IllegalArgumentException(operator);
            }
        }
    }
}
