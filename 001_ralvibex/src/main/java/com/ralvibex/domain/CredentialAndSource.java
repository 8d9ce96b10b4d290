package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * The credential a job runs as, and the object it is attached to; both null for none.
 */
public final class CredentialAndSource {
    @Nullable private final PersistentCredential m_credential;
    @Nullable private final Impersonatable m_source;

    public CredentialAndSource(@Nullable PersistentCredential credential, @Nullable Impersonatable source) {
        m_credential = credential;
        m_source = source;
    }

    @Nullable
    public PersistentCredential getCredential() {
        return m_credential;
    }

    @Nullable
    public Impersonatable getSource() {
        return m_source;
    }
}
