package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProjectListCallback;

/**
 * Get Projects request.
 */
public interface GetProjectsRequest extends CommanderRequest<ProjectListCallback> {}
