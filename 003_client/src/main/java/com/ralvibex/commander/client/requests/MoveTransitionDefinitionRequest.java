package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

/**
 * Moves a workflow transition to a new location.
 */
public interface MoveTransitionDefinitionRequest extends CommanderRequest<CommanderObjectCallback> {

    /**
     * (Optional) The name of the transition definition to put the transition before.
     */
    public MoveTransitionDefinitionRequest setBeforeTransitionDefinition(String beforeTransitionDefinition);

    /**
     * (Optional) The name of the project that contains the workflow definition.
     */
    public MoveTransitionDefinitionRequest setProjectName(String projectName);

    /**
     * (Optional) The name of the state that contains the transition.
     */
    public MoveTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    /**
     * (Required) The name of the target transition.
     */
    public MoveTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName);

    /**
     * (Optional) The name of the workflow definition to be modified.
     */
    public MoveTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
