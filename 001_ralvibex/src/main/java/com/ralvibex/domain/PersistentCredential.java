package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A credential stored in a project.
 */
public interface PersistentCredential extends CredentialEntity, ProtectedEntity {
    @NotNull
    Project getProject();

    @Infoset
    @NotNull
    default String getProjectName() {
        return getProject().getName();
    }

    /**
     * The credential's path.
     *
     * @param revision the revision to see it at, null for now, the only one kept
     */
    @NotNull
    default CredentialPath getCanonicalPath(@Nullable Integer revision) {
        return new CredentialPath(getProject().getName(), getName());
    }

    @Infoset
    @Nullable
    String getDescription();

    void setDescription(@Nullable String description);

    void setUserName(@Nullable String userName);

    /**
     * @param password the password, encrypted
     */
    void setPassword(@Nullable String password);

    void setPasswordRecoveryAllowed(@Nullable Boolean passwordRecoveryAllowed);
}
