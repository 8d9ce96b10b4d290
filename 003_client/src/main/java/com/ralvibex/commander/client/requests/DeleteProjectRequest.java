/*
 * Declares a chainable request that deletes a project by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteProjectRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    DeleteProjectRequest setProjectName(String projectName); //variable="/projects"
}
