package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.Nullable;

/**
 * A group of users: a local group of the server, or one of a directory provider.
 */
public interface Group extends Named {
    /**
     * The directory provider the group comes from, null for a local group.
     */
    @Infoset
    @Nullable
    String getProviderName();

    /**
     * Whether the server keeps the group's members, as it does for local groups only.
     */
    @Infoset
    boolean isMutable();
}
