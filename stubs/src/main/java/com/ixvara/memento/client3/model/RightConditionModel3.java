// Stand-in for the cloud client library's RightConditionModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

/**
 * Limits a right ("write" or "delete") to entries whose user field, given by its number, holds the user.
 */
public class RightConditionModel3 {
    public String mRight;
    public String mCondition;

    public RightConditionModel3(String right, String condition) {
        mRight = right;
        mCondition = condition;
    }

    public String getRight() {
        return mRight;
    }

    public String getCondition() {
        return mCondition;
    }
}
