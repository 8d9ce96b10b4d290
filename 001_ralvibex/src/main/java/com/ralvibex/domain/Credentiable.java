package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * An object that credentials can be attached to, for the steps it runs to use.
 */
public interface Credentiable extends ProtectedEntity {
    void attachCredential(@NotNull PersistentCredential credential);

    void detachCredential(@NotNull PersistentCredential credential);
}
