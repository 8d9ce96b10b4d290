/*
 * Declares a chainable request that deletes a credential by name, with an optional project name,
 * answered through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteCredentialRequest extends CommanderRequest<CommanderObjectCallback>{
    //Required
    // TODO:   variable="/projects/$[/session/restApiProjects]/credentials"
    DeleteCredentialRequest setCredentialName(String credentialName);

    //Optional
    DeleteCredentialRequest setProjectName(String projectName); //variable="/session/restApiProjects"

}
