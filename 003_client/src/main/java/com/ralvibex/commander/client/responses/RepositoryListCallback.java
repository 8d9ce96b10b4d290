/*
 * Specializes BaseCallback for a List of Repository values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Repository;

import java.util.List;

public interface RepositoryListCallback extends BaseCallback<List<Repository>> {}
