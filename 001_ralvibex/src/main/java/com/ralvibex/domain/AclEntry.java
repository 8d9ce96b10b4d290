package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one principal is allowed and denied on an object.
 */
public interface AclEntry extends AccessPrivileges {
    @NotNull
    PrincipalReference getPrincipal();

    @Infoset
    @NotNull
    default PrincipalType getPrincipalType() {
        return getPrincipal().getType();
    }

    @Infoset
    @NotNull
    default String getPrincipalName() {
        return getPrincipal().getName();
    }

    /**
     * Allow, deny, or null when the entry says nothing about the privilege.
     */
    @Nullable
    @Override
    Access getAccess(@NotNull Privilege privilege);
}
