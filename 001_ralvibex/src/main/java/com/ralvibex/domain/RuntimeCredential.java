package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * A credential given to one run of a job.
 */
public interface RuntimeCredential extends CredentialEntity {
    /**
     * Makes it the credential of the run that owns it: a job, or a flow's run or state.
     */
    void setOwner(@NotNull EntityReference owner);
}
