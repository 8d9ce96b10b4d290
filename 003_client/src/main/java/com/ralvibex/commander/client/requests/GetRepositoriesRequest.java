package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.RepositoryListCallback;

/**
 * GetRepositories request.
 */
public interface GetRepositoriesRequest extends CommanderRequest<RepositoryListCallback>{ }
