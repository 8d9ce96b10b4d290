/*
 * Declares chainable setters for deleting a named actual parameter, answered through
 * CommanderObjectCallback. Only the parameter name is marked required. The optional setters take
 * procedure, project, schedule, state definition, step, transition definition and workflow
 * definition names, all as plain Strings.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteActualParameterRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    DeleteActualParameterRequest setActualParameterName(String actualParameterName);

    //Optional
    DeleteActualParameterRequest setProcedureName(String procedureName);

    DeleteActualParameterRequest setProjectName(String projectName); //variable="/session/restApiProjects"

    DeleteActualParameterRequest setScheduleName(String scheduleName);

    DeleteActualParameterRequest setStateDefinitionName(String stateDefinitionName);

    DeleteActualParameterRequest setStepName(String stepName); //variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/steps"

    DeleteActualParameterRequest setTransitionDefinitionName(String transitionDefinitionName); //variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/$[/session/restApiStateDefinitions]/$[/session/restApiTransitionDefinitions]"

    DeleteActualParameterRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
