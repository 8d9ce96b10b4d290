package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CredentialCallback;

/**
 * Get Credential request.
 */
public interface GetCredentialRequest extends CommanderRequest<CredentialCallback>{
    /**
     * Name of the credential.
     * @param name
     * @return this
     */
    GetCredentialRequest setCredentialName(String name);
    /**
     * Name of the project
     * @param name
     * @return this
     */
    GetCredentialRequest setProjectName(String name);
}
