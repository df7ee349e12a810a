// Stand-in for the droidbase library's ITitledObject: written from its callers in 002_mementofx.
package com.ixvara.droidbase.utils;

/**
 * Something shown to the user by its title.
 */
public interface ITitledObject {
    String getTitle();
}
