/*
 * Request typed to ActualParameterCallback whose setters each return this interface, so the
 * parameter name, its new name and value, and the project, procedure, step, schedule, state
 * definition, transition definition and workflow definition names can be set in one chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ActualParameterCallback;

public interface ModifyActualParameterRequest extends CommanderRequest<ActualParameterCallback> {

    ModifyActualParameterRequest setActualParameterName(String actualParameterName);

    ModifyActualParameterRequest setNewName(String newName);

    ModifyActualParameterRequest setProcedureName(String procedureName);

    ModifyActualParameterRequest setProjectName(String projectName);

    ModifyActualParameterRequest setScheduleName(String scheduleName);

    ModifyActualParameterRequest setStateDefinitionName(String stateDefinitionName);

    ModifyActualParameterRequest setStepName(String stepName);

    ModifyActualParameterRequest setTransitionDefinitionName(String transitionDefinitionName);

    ModifyActualParameterRequest setValue(String value);

    ModifyActualParameterRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
