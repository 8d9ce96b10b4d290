/*
 * Declares a request that creates a repository from a name, URL, description and new name,
 * answered through RepositoryCallback. The disabled flag is a Boolean.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.RepositoryCallback;

public interface CreateRepositoryRequest extends CommanderRequest<RepositoryCallback> {
	CreateRepositoryRequest setDescription(String description);
	CreateRepositoryRequest setNewName(String newName);
	CreateRepositoryRequest setRepositoryDisabled(Boolean repositoryDisabled);
	CreateRepositoryRequest setRepositoryName(String repositoryName);
	CreateRepositoryRequest setUrl(String url);
}
