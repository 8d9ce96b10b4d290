/*
 * Declares chainable setters for deleting a step by name, answered through
 * CommanderObjectCallback, with optional procedure and project names alongside the required step
 * name.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteStepRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    // TODO:  variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/steps"
    DeleteStepRequest setStepName(String stepName);

    //Optional
    DeleteStepRequest setProcedureName(String procedureName); //variable="/session/restApiProcedures"

    DeleteStepRequest setProjectName(String projectName); //variable="/session/restApiProjects"
}
