package com.ixvara.mementofx.script;

import com.ixvara.droidbase.triggers.TriggersPermissions;

public class ScriptHelper {

    /**
     * The titles of the permissions, one a line.
     */
    public static String getScriptPermissionTitles(TriggersPermissions permissions) {
        return String.join("\n", permissions.getPermissions());
    }
}
