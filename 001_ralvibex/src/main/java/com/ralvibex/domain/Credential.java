package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.Nullable;

/**
 * A user name and its password, kept encrypted.
 */
public interface Credential extends Named {
    @Infoset
    @Nullable
    String getUserName();

    /**
     * The password, encrypted.
     */
    @Nullable
    String getPassword();
}
