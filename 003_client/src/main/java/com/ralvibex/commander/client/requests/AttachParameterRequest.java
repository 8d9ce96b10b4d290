/*
 * Declares a request carrying a formal parameter name plus project, procedure and step names,
 * answered through CommanderObjectCallback. Every setter chains.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface AttachParameterRequest extends CommanderRequest<CommanderObjectCallback> {
	AttachParameterRequest setFormalParameterName(String formalParameterName);
	AttachParameterRequest setProcedureName(String procedureName);
	AttachParameterRequest setProjectName(String projectName);
	AttachParameterRequest setStepName(String stepName);
}
