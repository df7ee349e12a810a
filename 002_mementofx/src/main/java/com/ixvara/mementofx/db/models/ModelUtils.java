package com.ixvara.mementofx.db.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.fields.LinkToEntryFieldController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModelUtils {
    /**
     * Whole numbers in untyped values read back as Long.
     */
    public static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * The library's fields that are not deleted, by number; kept in ModelCache until its structure changes.
     */
    public static List<FieldTemplate> getFields(String libraryUuid) {
        try {
            return new ArrayList<>(ModelCache.INSTANCE.getFieldTemplatesCache().get(libraryUuid, () ->
                    Database.DB.fields(libraryUuid).values().stream()
                            .filter(m -> m.mDeleted == null || !m.mDeleted)
                            .map(m -> new FieldTemplate(m, libraryUuid)).sorted().collect(Collectors.toList())));
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Field uuid to field.
     */
    public static Map<String, FieldTemplate> getFieldsMap(String libraryUuid) {
        Map<String, FieldTemplate> map = new LinkedHashMap<>();
        getFields(libraryUuid).forEach(f -> map.put(f.getUuid(), f));
        return map;
    }

    /**
     * The libraries with a link field to this one.
     */
    public static Stream<LocalLibrary> allMasterLibraries(String libraryUuid) {
        return Database.DB.libraries().values().stream().filter(l -> listSlaveLibrariesUUIDs(l.getUuid()).contains(libraryUuid));
    }

    /**
     * The libraries this one's link fields point to.
     */
    public static List<String> listSlaveLibrariesUUIDs(String libraryUuid) {
        return getFields(libraryUuid).stream().filter(f -> f.getController() instanceof LinkToEntryFieldController)
                .map(LinkToEntryFieldController::getSlaveLibraryUUID).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
