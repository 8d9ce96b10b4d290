/*
 * Request typed to ProjectCallback; project name, new name, description and credential, resource
 * and workspace names are set by chainable setters.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProjectCallback;

public interface ModifyProjectRequest extends CommanderRequest<ProjectCallback> {

    ModifyProjectRequest setCredentialName(String credentialName);

    ModifyProjectRequest setDescription(String description);

    ModifyProjectRequest setNewName(String newName);

    ModifyProjectRequest setProjectName(String projectName);

    ModifyProjectRequest setResourceName(String resourceName);

    ModifyProjectRequest setWorkspaceName(String workspaceName);

}
