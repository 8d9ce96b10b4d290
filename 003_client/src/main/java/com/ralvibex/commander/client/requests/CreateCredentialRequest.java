/*
 * Declares a request that creates a credential from project, credential and user names, a password
 * and a description, answered through CredentialCallback. Setters chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CredentialCallback;

public interface CreateCredentialRequest extends CommanderRequest<CredentialCallback> {
	CreateCredentialRequest setCredentialName(String credentialName);
	CreateCredentialRequest setDescription(String description);
	CreateCredentialRequest setPassword(String password);
	CreateCredentialRequest setProjectName(String projectName);
	CreateCredentialRequest setUserName(String userName);
}
