/*
 * Declares a request that creates a formal parameter, answered through FormalParameterCallback. It
 * carries the name, type, default value and description along with project, procedure, state
 * definition and workflow definition names. The required and expansion-deferred flags are
 * Booleans, so a null can be passed.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.FormalParameterCallback;

public interface CreateFormalParameterRequest extends CommanderRequest<FormalParameterCallback> {
	CreateFormalParameterRequest setDefaultValue(String defaultValue);
	CreateFormalParameterRequest setDescription(String description);
	CreateFormalParameterRequest setExpansionDeferred(Boolean expansionDeferred);
	CreateFormalParameterRequest setFormalParameterName(String formalParameterName);
	CreateFormalParameterRequest setProcedureName(String procedureName);
	CreateFormalParameterRequest setProjectName(String projectName);
	CreateFormalParameterRequest setRequired(Boolean required);
	CreateFormalParameterRequest setStateDefinitionName(String stateDefinitionName);
	CreateFormalParameterRequest setType(String type);
	CreateFormalParameterRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
