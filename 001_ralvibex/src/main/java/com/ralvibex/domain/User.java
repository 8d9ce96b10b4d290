package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.Nullable;

/**
 * A user as a directory knows it: a local user of the server, or one of a directory provider.
 */
public interface User extends Named {
    @Infoset
    @Nullable
    String getEmail();

    @Infoset
    @Nullable
    String getFullUserName();

    /**
     * The directory provider the user comes from, null for a local user.
     */
    @Infoset
    @Nullable
    String getProviderName();

    /**
     * Whether the server keeps the user's details, as it does for local users only.
     */
    @Infoset
    boolean isMutable();
}
