/*
 * Request typed to WorkflowDefinitionCallback; project and workflow definition names are set
 * through setters that return this interface for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowDefinitionCallback;

public interface GetWorkflowDefinitionRequest extends CommanderRequest<WorkflowDefinitionCallback> {

    GetWorkflowDefinitionRequest setProjectName(String projectName);

    GetWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
