package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowCallback;

/**
 * Performs an initial state transition to put a new workflow instance into action. The workflow
 * definition name must be fully qualified with the project name (projectName/workflowDefinitionName).
 */
public interface RunWorkflowRequest extends CommanderRequest<WorkflowCallback>, HasActualParameters<RunWorkflowRequest> {

    /**
     * (Optional) Name of the project that contains the workflow definition to be run. The ID of
     * the project that contains the workflow definition can also be used as an alternative to the
     * project name.
     */
    public RunWorkflowRequest setProjectName(String projectName);

    /**
     * (Optional) Name of the state at which to start the workflow.
     */
    public RunWorkflowRequest setStartingState(String startingState);

    /**
     * (Required) The name of the workflow definition on which to run the workflow.
     */
    public RunWorkflowRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
