/*
 * Request typed to TransitionDefinitionListCallback; project, workflow definition and state
 * definition names plus a target state are each set by a setter returning this interface, so they
 * chain in any order.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.TransitionDefinitionListCallback;

public interface GetTransitionDefinitionsRequest extends CommanderRequest<TransitionDefinitionListCallback> {

    GetTransitionDefinitionsRequest setProjectName(String projectName);

    GetTransitionDefinitionsRequest setStateDefinitionName(String stateDefinitionName);

    GetTransitionDefinitionsRequest setTargetState(String targetState);

    GetTransitionDefinitionsRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
