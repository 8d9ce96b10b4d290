/*
 * Request typed to RepositoryCallback; repository name, new name, description and URL are Strings,
 * while the disabled flag is a boxed Boolean, all set by chainable setters.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.RepositoryCallback;

public interface ModifyRepositoryRequest extends CommanderRequest<RepositoryCallback> {

    ModifyRepositoryRequest setDescription(String description);

    ModifyRepositoryRequest setNewName(String newName);

    ModifyRepositoryRequest setRepositoryDisabled(Boolean repositoryDisabled);

    ModifyRepositoryRequest setRepositoryName(String repositoryName);

    ModifyRepositoryRequest setUrl(String url);

}
