package com.ixvara.mementofx.db.models;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ModelUtils {
    public static final Gson gson = new Gson();

    public static List<FieldTemplate> getFields(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    /**
     * Field uuid to field.
     */
    public static Map<String, FieldTemplate> getFieldsMap(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    /**
     * The libraries with a link field to this one.
     */
    public static Stream<LocalLibrary> allMasterLibraries(String libraryUuid) {
        throw new UnsupportedOperationException();
    }

    /**
     * The libraries this one's link fields point to.
     */
    public static List<String> listSlaveLibrariesUUIDs(String libraryUuid) {
        throw new UnsupportedOperationException();
    }
}
