/*
 * Declares a chainable request that deletes one artifact version by name, answered through
 * CommanderObjectCallback, with no other setters.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteArtifactVersionRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteArtifactVersionRequest setArtifactVersionName(String artifactVersionName); //variable="/artifacts/$[/session/restApiArtifacts]/files"

}
