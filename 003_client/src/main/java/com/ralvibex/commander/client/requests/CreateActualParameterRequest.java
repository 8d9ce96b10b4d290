/*
 * Declares a request that creates an actual parameter with a value, answered through
 * ActualParameterCallback. Its name setters cover project, procedure, step, schedule, state
 * definition, transition definition and workflow definition. Each setter returns the request type
 * for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ActualParameterCallback;

public interface CreateActualParameterRequest extends CommanderRequest<ActualParameterCallback> {
	CreateActualParameterRequest setActualParameterName(String actualParameterName);
	CreateActualParameterRequest setProcedureName(String procedureName);
	CreateActualParameterRequest setProjectName(String projectName);
	CreateActualParameterRequest setScheduleName(String scheduleName);
	CreateActualParameterRequest setStateDefinitionName(String stateDefinitionName);
	CreateActualParameterRequest setStepName(String stepName);
	CreateActualParameterRequest setTransitionDefinitionName(String transitionDefinitionName);
	CreateActualParameterRequest setValue(String value);
	CreateActualParameterRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
