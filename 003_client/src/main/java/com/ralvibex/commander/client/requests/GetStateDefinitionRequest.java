/*
 * Request typed to StateDefinitionCallback; the project, workflow definition and state definition
 * names are each set by a setter that returns this interface for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.StateDefinitionCallback;

public interface GetStateDefinitionRequest extends CommanderRequest<StateDefinitionCallback> {

    GetStateDefinitionRequest setProjectName(String projectName);

    GetStateDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    GetStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
