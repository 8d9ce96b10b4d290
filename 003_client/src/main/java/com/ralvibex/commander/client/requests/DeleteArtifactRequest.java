/*
 * Declares a chainable request that deletes an artifact by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteArtifactRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteArtifactRequest setArtifactName(String artifactName);
}
