/*
 * Request typed to RepositoryCallback; its single setter returns the request for chaining.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.RepositoryCallback;

public interface GetRepositoryRequest extends CommanderRequest<RepositoryCallback> {

    GetRepositoryRequest setRepositoryName(String repositoryName);

}
