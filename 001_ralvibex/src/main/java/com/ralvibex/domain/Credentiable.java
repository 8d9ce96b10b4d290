package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * An object that credentials can be attached to, for the steps it runs to use.
 */
public interface Credentiable extends ProtectedEntity {
    @Infoset(name = "attachedCredentials", childName = "credentialName", valueProperty = "name")
    @NotNull
    Collection<PersistentCredential> getAttachedCredentials();

    default void attachCredential(@NotNull PersistentCredential credential) {
        if (!getAttachedCredentials().contains(credential)) {
            getAttachedCredentials().add(credential);
        }
    }

    default void detachCredential(@NotNull PersistentCredential credential) {
        getAttachedCredentials().remove(credential);
    }
}
