package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

/**
 * Transitions the state of a workflow. The transition can be from one state to another (the next
 * state) or by a transition defined for the workflow's current state.
 */
public interface TransitionWorkflowRequest extends CommanderRequest<CommanderObjectCallback>, HasActualParameters<TransitionWorkflowRequest> {

    /**
     * (Optional) Name of the project that contains the workflow to transition. The ID of
     * the project that contains the workflow can also be used as an alternative to the
     * project name.
     */
    public TransitionWorkflowRequest setProjectName(String projectName);

    /**
     * (Optional) The name of the target state to transition to.
     */
    public TransitionWorkflowRequest setStateName(String stateName);

    /**
     * (Optional) The name of the target transition to execute.
     */
    public TransitionWorkflowRequest setTransitionName(String transitionName);

    /**
     * (Optional) The name of the workflow to transition.
     */
    public TransitionWorkflowRequest setWorkflowName(String workflowName);
}
