package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Credential;

/**
 * Callback interface for commands returning Credential.
 */
public interface CredentialCallback extends BaseCallback<Credential> {
}
