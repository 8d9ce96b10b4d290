/*
 * Declares chainable setters for a workflow-definition request typed by
 * WorkflowDefinitionCallback. The definition name and project name are marked required, and the
 * description and name template are optional.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowDefinitionCallback;

public interface CreateWorkflowDefinitionRequest extends CommanderRequest<WorkflowDefinitionCallback> {
    //Required
    CreateWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName); //variable="/session/restApiWorkflowDefinitions"

    CreateWorkflowDefinitionRequest setProjectName(String projectName); //variable="/session/restApiProjects"

    //Optional
    CreateWorkflowDefinitionRequest setDescription(String description);

    CreateWorkflowDefinitionRequest setWorkflowNameTemplate(String workflowNameTemplate);

}
