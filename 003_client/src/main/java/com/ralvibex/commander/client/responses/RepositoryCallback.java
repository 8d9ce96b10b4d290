/*
 * Fixes BaseCallback's type argument to a single Repository.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Repository;

public interface RepositoryCallback extends BaseCallback<Repository> {}
