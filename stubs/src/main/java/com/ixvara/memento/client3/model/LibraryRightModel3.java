// Stand-in for the cloud client library's LibraryRightModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rights of one user, group or the public ("_all_memento_users_") on a library. Read, write and
 * delete codes: 0 deny, 1 and 2 allow, 3 only where a user field holds the user.
 */
public class LibraryRightModel3 {
    public String mUserLogin;
    public boolean mCreate;
    public int mRead;
    public int mWrite;
    public int mDelete;
    /**
     * Bit 8: may copy the library structure.
     */
    public int mWorkplace;
    public boolean mWait;
    public GroupModel3 mGroup;
    public List<RightConditionModel3> mConditions = new ArrayList<>();
    public List<FieldRightModel3> mFields = new ArrayList<>();

    public int getRead() {
        return mRead;
    }

    public int getWrite() {
        return mWrite;
    }

    public int getDelete() {
        return mDelete;
    }

    public boolean isCreate() {
        return mCreate;
    }

    public boolean isCanCopyStructure() {
        return (mWorkplace & 8) != 0;
    }

    public List<RightConditionModel3> getConditions() {
        return mConditions;
    }

    public List<RightConditionModel3> getConditionsByRight(String rightType) {
        return mConditions.stream().filter(c -> rightType.equals(c.getRight())).collect(Collectors.toList());
    }

    public List<FieldRightModel3> getFields() {
        return mFields;
    }

    public boolean isRightForGroup() {
        return mGroup != null;
    }

    public GroupModel3 getGroup() {
        return mGroup;
    }

    public boolean isWait() {
        return mWait;
    }

    public boolean isAllDeny() {
        return !mCreate && mRead == 0 && mWrite == 0 && mDelete == 0;
    }
}
