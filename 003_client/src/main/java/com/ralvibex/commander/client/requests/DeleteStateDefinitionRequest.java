/*
 * Declares chainable setters for deleting a state definition, answered through
 * CommanderObjectCallback. Both the state definition name and the workflow definition name are
 * marked required, and the project name is optional.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteStateDefinitionRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    // TODO:  variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/stateDefinitions"
    DeleteStateDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    //Required
    // TODO:     variable="/session/restApiWorkflowDefinitions"
    DeleteStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);

    //Optional
    DeleteStateDefinitionRequest setProjectName(String projectName); //variable="/session/restApiProjects"
}
