/*
 * Request typed to TransitionDefinitionCallback; project, workflow definition, state definition
 * and transition definition names are each supplied by a setter returning this interface, so all
 * four can be set in one chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.TransitionDefinitionCallback;

public interface GetTransitionDefinitionRequest extends CommanderRequest<TransitionDefinitionCallback> {

    GetTransitionDefinitionRequest setProjectName(String projectName);

    GetTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    GetTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName);

    GetTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
