/*
 * Declares chainable setters for deleting a named formal parameter, answered through
 * CommanderObjectCallback. The optional procedure, project, state definition and workflow
 * definition names sit beside the required parameter name, and all four are plain Strings.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteFormalParameterRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteFormalParameterRequest setFormalParameterName(String formalParameterName); //variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/formalParameters"

    //Optional
    DeleteFormalParameterRequest setProcedureName(String procedureName); //variable="/session/restApiProcedures"

    DeleteFormalParameterRequest setProjectName(String projectName); //variable="/session/restApiProjects"

    DeleteFormalParameterRequest setStateDefinitionName(String stateDefinitionName);

    DeleteFormalParameterRequest setWorkflowDefinitionName(String workflowDefinitionName);//variable="/session/restApiWorkflowDefinitions"
}
