/*
 * Request typed to TransitionCallback; project, workflow, state and transition names are set by
 * setters that each return this interface for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.TransitionCallback;

public interface GetTransitionRequest extends CommanderRequest<TransitionCallback> {

    GetTransitionRequest setProjectName(String projectName);

    GetTransitionRequest setStateName(String stateName);

    GetTransitionRequest setTransitionName(String transitionName);

    GetTransitionRequest setWorkflowName(String workflowName);

}
