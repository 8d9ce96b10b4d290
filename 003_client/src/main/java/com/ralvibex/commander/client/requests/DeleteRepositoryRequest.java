/*
 * Declares a chainable request that deletes a repository by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteRepositoryRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    DeleteRepositoryRequest setRepositoryName(String repositoryName); //variable="/repositories"

}
