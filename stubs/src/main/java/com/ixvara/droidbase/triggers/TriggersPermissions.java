// Stand-in for the droidbase library's TriggersPermissions: written from its callers in 002_mementofx.
package com.ixvara.droidbase.triggers;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of script permission names, kept as a JSON array such as ["network","files"].
 */
public class TriggersPermissions {
    private final Set<String> permissions = new TreeSet<>();

    public static TriggersPermissions fromJson(String json) {
        TriggersPermissions result = new TriggersPermissions();
        String[] names = json != null ? new Gson().fromJson(json, String[].class) : null;
        if (names != null)
            result.permissions.addAll(Arrays.asList(names));
        return result;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * True when required holds a permission that this set does not.
     */
    public boolean isRequiredAdditionPermission(TriggersPermissions required) {
        return !permissions.containsAll(required.permissions);
    }
}
