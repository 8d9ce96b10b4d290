/*
 * Request typed to TransitionListCallback; project, workflow and state names plus a target state
 * are set by setters returning this interface for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.TransitionListCallback;

public interface GetTransitionsRequest extends CommanderRequest<TransitionListCallback> {

    GetTransitionsRequest setProjectName(String projectName);

    GetTransitionsRequest setStateName(String stateName);

    GetTransitionsRequest setTargetState(String targetState);

    GetTransitionsRequest setWorkflowName(String workflowName);

}
