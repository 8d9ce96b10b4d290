package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CredentialListCallback;

/**
 * Get Credentials request.
 */
public interface GetCredentialsRequest extends CommanderRequest<CredentialListCallback>{
    
    /**
     * Name of the project.
     * @param name
     * @return this
     */
    GetCredentialsRequest setProjectName(String name);
    /**
     * Only return credentials that can be used by the calling user.
     * @param usableOnly
     * @return this
     */
    GetCredentialsRequest setUsableOnly(Boolean usableOnly);
}
