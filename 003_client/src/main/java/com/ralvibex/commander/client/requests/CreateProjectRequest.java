/*
 * Declares a request that creates a project with a description and credential, resource and
 * workspace names, answered through ProjectCallback. Setters chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProjectCallback;

public interface CreateProjectRequest extends CommanderRequest<ProjectCallback> {
	CreateProjectRequest setCredentialName(String credentialName);
	CreateProjectRequest setDescription(String description);
	CreateProjectRequest setProjectName(String projectName);
	CreateProjectRequest setResourceName(String resourceName);
	CreateProjectRequest setWorkspaceName(String workspaceName);
}
