package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An object whose work runs as the user of an attached credential.
 */
public interface Impersonatable extends Entity, Named {
    @Nullable
    PersistentCredential getImpersonationCredential();

    void setImpersonationCredential(@Nullable PersistentCredential credential);
}
