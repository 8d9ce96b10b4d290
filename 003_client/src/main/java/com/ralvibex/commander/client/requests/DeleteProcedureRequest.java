/*
 * Declares a chainable request that deletes a procedure by name, optionally with its project name,
 * answered through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteProcedureRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteProcedureRequest setProcedureName(String procedureName); //variable="/projects/$[/session/restApiProjects]/procedures"

    //Optional
    DeleteProcedureRequest setProjectName(String projectName);//variable="/session/restApiProjects"
}
