/*
 * Declares a chainable request that deletes a workflow definition by name, optionally with its
 * project name, answered through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteWorkflowDefinitionRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);//variable="/projects/$[/session/restApiProjects]/workflowDefs"

    //Optional
    DeleteWorkflowDefinitionRequest setProjectName(String projectName); //variable="/session/restApiProjects"

}
