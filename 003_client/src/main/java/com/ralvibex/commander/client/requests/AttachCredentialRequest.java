/*
 * Declares a request carrying a credential name plus project, procedure, schedule and step names,
 * answered through CommanderObjectCallback. Every setter returns the request type so calls chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface AttachCredentialRequest extends CommanderRequest<CommanderObjectCallback> {
	AttachCredentialRequest setCredentialName(String credentialName);
	AttachCredentialRequest setProcedureName(String procedureName);
	AttachCredentialRequest setProjectName(String projectName);
	AttachCredentialRequest setScheduleName(String scheduleName);
	AttachCredentialRequest setStepName(String stepName);
}
