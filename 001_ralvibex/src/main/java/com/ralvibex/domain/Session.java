package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A login's session: requests that carry its secret id act for its primary authentication.
 */
public interface Session {
    @Nullable
    Authentication getPrimaryAuthentication();

    @NotNull
    String getSecretId();

    @NotNull
    SessionType getType();
}
