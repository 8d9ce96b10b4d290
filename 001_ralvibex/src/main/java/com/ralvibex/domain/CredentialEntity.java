package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.Nullable;

/**
 * A credential the server stores.
 */
public interface CredentialEntity extends Credential, Entity {
    /**
     * Whether a job step may read the password; null leaves it to the server's setting.
     */
    @Infoset
    @Nullable
    Boolean isPasswordRecoveryAllowed();
}
