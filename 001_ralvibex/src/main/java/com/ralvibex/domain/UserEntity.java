package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user the server stores: a local user, or a directory provider's user it has come to know.
 */
public interface UserEntity extends User, ProtectedEntity {
    void setEmail(@Nullable String email);

    void setFullUserName(@Nullable String fullUserName);

    /**
     * @param password the password as the local directory stores it, hashed
     */
    void setPassword(@Nullable String password);

    void setProviderName(@Nullable String providerName);

    /**
     * The stored entity that changes to this user go to.
     */
    @NotNull
    UserEntity getMutableEntity();
}
