// Stand-in for the droidbase library's TriggerEvents: written from its callers in 002_mementofx.
package com.ixvara.droidbase.triggers;

public enum TriggerEvents {
    BUTTON
}
