/*
 * Adds an optional credential whose user the entity's work runs as, and exposes that credential's
 * name for rendering.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the entities whose work may run as the user of a credential.
 */
@MappedSuperclass
public abstract class AbstractImpersonatable extends AbstractPropertySheetContainer implements Impersonatable {
    /**
     * The link is many-to-one, so several entities may share one credential; the field is typed by
     * the interface but mapped to CredentialImpl.
     */
    @ManyToOne(targetEntity = CredentialImpl.class)
    private PersistentCredential impersonationCredential;

    @Nullable
    @Override
    public PersistentCredential getImpersonationCredential() {
        return impersonationCredential;
    }

    @Override
    public void setImpersonationCredential(@Nullable PersistentCredential credential) {
        impersonationCredential = credential;
    }

    @Infoset
    @Nullable
    public String getCredentialName() {
        // Null when no credential is set.
        return impersonationCredential == null ? null : impersonationCredential.getName();
    }
}
