package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.StateDefinitionCallback;

/**
 * Modifies a workflow state definition. Only the name, startable status, subprocedure,
 * and subworkflow can be modified.
 */
public interface ModifyStateDefinitionRequest extends CommanderRequest<StateDefinitionCallback>, HasActualParameters<ModifyStateDefinitionRequest> {

    /**
     * (Optional) Call actualParameter more than once to update your
     * procedure when actual parameters are added or modified. Actual
     * parameters are inherited from the container of this object, if present.
     */
    public ModifyStateDefinitionRequest setClearActualParameters(Boolean clearActualParameters);

    /**
     * (Optional) Description of the state.
     */
    public ModifyStateDefinitionRequest setDescription(String description);

    /**
     * (Optional) The new name to assign to the state.
     */
    public ModifyStateDefinitionRequest setNewName(String newName);

    /**
     * (Optional) Override the project name from the path in stateDefinitionName.
     */
    public ModifyStateDefinitionRequest setProjectName(String projectName);

    /**
     * (Optional) If true then the state can be used as a starting state for the workflow.
     */
    public ModifyStateDefinitionRequest setStartable(Boolean startable);

    /**
     * The name of the state to be updated. This string can be fully qualified with the project name
     * (projectName/workflowName/stateName).
     */
    public ModifyStateDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    /**
     * (Optional) Name of the procedure to be run when the associated workflow
     * reaches the state.
     */
    public ModifyStateDefinitionRequest setSubprocedure(String subprocedure);

    /**
     * (Optional) Project to which the subprocedure belongs. If the project
     * name and procedure name are both empty, then the project name and
     * procedure name are inherited from the parent workflow.
     */
    public ModifyStateDefinitionRequest setSubproject(String subproject);

    /**
     * (Optional) Starting state of the workflow definition that is to be run
     * as a subworkflow.
     */
    public ModifyStateDefinitionRequest setSubstartingState(String substartingState);

    /**
     * (Optional) Name of the workflow definition to be used as a subworkflow.
     */
    public ModifyStateDefinitionRequest setSubworkflowDefinition(String subworkflowDefinition);

    /**
     * (Optional) Override the workflow name from the path in stateDefinitionName.
     */
    public ModifyStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
