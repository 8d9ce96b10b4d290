package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allow or deny for each privilege, rendered as one element per privilege; none for a privilege
 * left undecided.
 */
public interface AccessPrivileges {
    @Nullable
    Access getAccess(@NotNull Privilege privilege);

    @Infoset
    @Nullable
    default Access getReadPrivilege() {
        return getAccess(Privilege.read);
    }

    @Infoset
    @Nullable
    default Access getModifyPrivilege() {
        return getAccess(Privilege.modify);
    }

    @Infoset
    @Nullable
    default Access getExecutePrivilege() {
        return getAccess(Privilege.execute);
    }

    @Infoset
    @Nullable
    default Access getChangePermissionsPrivilege() {
        return getAccess(Privilege.changePermissions);
    }
}
