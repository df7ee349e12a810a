package com.ixvara.mementofx.triggers;

/**
 * What a running script can see.
 */
public abstract class TriggerScriptScope {
}
