/*
 * Request typed to StateCallback; project, workflow and state names are set by setters returning
 * this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.StateCallback;

public interface GetStateRequest extends CommanderRequest<StateCallback> {

    GetStateRequest setProjectName(String projectName);

    GetStateRequest setStateName(String stateName);

    GetStateRequest setWorkflowName(String workflowName);

}
