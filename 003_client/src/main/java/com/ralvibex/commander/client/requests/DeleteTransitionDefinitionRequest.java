/*
 * Declares chainable setters for deleting a transition definition, answered through
 * CommanderObjectCallback. Only the transition definition name is marked required. The project,
 * state definition and workflow definition names are optional Strings.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteTransitionDefinitionRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    // TODO: variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/$[/session/restApiStateDefinitions]/transitionDefinitions"
    DeleteTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName);

    //Optional
    DeleteTransitionDefinitionRequest setProjectName(String projectName); //variable="/session/restApiProjects"

    DeleteTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    DeleteTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName); //variable="/session/restApiWorkflowDefinitions"
}
