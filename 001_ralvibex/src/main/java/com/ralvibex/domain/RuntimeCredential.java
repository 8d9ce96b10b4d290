package com.ralvibex.domain;

/**
 * A credential given to one run of a job.
 */
public interface RuntimeCredential extends CredentialEntity {
}
