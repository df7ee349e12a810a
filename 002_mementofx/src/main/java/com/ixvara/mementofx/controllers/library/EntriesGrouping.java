package com.ixvara.mementofx.controllers.library;

import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.EntryField;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The group of an entry: the string values of the library's group fields.
 */
public class EntriesGrouping {

    /**
     * The group fields' values joined by " / "; null when the library does not group.
     */
    public static String key(Entry entry, LocalLibrary library) {
        List<String> fields = library.getGroupOptions().getFields();
        if(fields.isEmpty())
            return null;
        return fields.stream().map(entry::getField).filter(Objects::nonNull)
                .map(f -> StringUtils.defaultString(f.getStringValue())).collect(Collectors.joining(" / "));
    }

    /**
     * Orders entries by the group fields, each with its type's compare; missing fields come first.
     */
    public static Comparator<Entry> comparator(List<String> groupFields, Map<String, FieldTemplate> fields) {
        Comparator<Entry> c = (e1, e2) -> 0;
        for(String uuid : groupFields) {
            FieldTemplate field = fields.get(uuid);
            if(field == null)
                continue;
            c = c.thenComparing((e1, e2) -> {
                EntryField f1 = e1.getField(uuid), f2 = e2.getField(uuid);
                if(f1 == null || f2 == null)
                    return Boolean.compare(f1 != null, f2 != null);
                return field.getController().compare(f1, f2);
            });
        }
        return c;
    }
}
