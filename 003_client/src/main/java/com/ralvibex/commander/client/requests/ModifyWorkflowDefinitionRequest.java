package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowDefinitionCallback;

/**
 * Modifies the workflow definition name or description.
 */
public interface ModifyWorkflowDefinitionRequest extends CommanderRequest<WorkflowDefinitionCallback> {

    /**
     * (Optional) Description of the workflow.
     */
    public ModifyWorkflowDefinitionRequest setDescription(String description);

    /**
     * (Optional) The new name to assign to the workflow.
     */
    public ModifyWorkflowDefinitionRequest setNewName(String newName);

    /**
     * (Optional) Override the project name from the path in workflowDefinitionName.
     */
    public ModifyWorkflowDefinitionRequest setProjectName(String projectName);

    /**
     * (Required) The name of the workflow. This string can be fully qualified with the project name
     * (projectName/workflowName).
     */
    public ModifyWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);

    /**
     * (Optional) The template used to generate workflow instance names.
     */
    public ModifyWorkflowDefinitionRequest setWorkflowNameTemplate(String workflowNameTemplate);
}
