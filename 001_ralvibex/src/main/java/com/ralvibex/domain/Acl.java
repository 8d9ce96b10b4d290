package com.ralvibex.domain;

import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The access control list of one object. Unless it breaks inheritance, what its entries leave
 * open is decided by the list of the object it inherits from.
 */
public interface Acl {
    @NotNull
    SortedMap<PrincipalReference, AclEntry> getAclEntries();

    @Nullable
    AclEntry findAclEntry(@NotNull PrincipalType type, @NotNull String name);

    boolean isInheriting();

    @Nullable
    Acl getParent();
}
