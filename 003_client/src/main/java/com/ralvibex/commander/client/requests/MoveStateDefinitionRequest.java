package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

/**
 * Moves a workflow state definition to a new location.
 */
public interface MoveStateDefinitionRequest extends CommanderRequest<CommanderObjectCallback> {

    /**
     * (Optional) The name of the state definition to put the state before in the
     * workflow. If this is blank or left out, the state is placed at the end
     * of the workflow.
     */
    public MoveStateDefinitionRequest setBeforeStateDefinition(String beforeStateDefinition);

    /**
     * (Optional) Override the project name from the path in stateDefinitionName.
     */
    public MoveStateDefinitionRequest setProjectName(String projectName);

    /**
     * (Required) The name of the state to be updated. This string can be fully
     * qualified with the project name (projectName/workflowName/stateName).
     */
    public MoveStateDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    /**
     * (Optional) Override the workflow name from the path in stateDefinitionName.
     */
    public MoveStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
