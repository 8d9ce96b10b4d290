package com.ralvibex.domain;

import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one principal is allowed and denied on an object.
 */
public interface AclEntry {
    @NotNull
    PrincipalReference getPrincipal();

    /**
     * Allow, deny, or null when the entry says nothing about the privilege.
     */
    @Nullable
    Access getAccess(@NotNull Privilege privilege);
}
