// Stand-in for the droidbase library's TriggerMoments: written from its callers in 002_mementofx.
package com.ixvara.droidbase.triggers;

public enum TriggerMoments {
    VIEW_ENTRY_CONTEXT,
    LIBRARY_CONTEXT,
    BULK_ACTIONS_CONTEXT
}
