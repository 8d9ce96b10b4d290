/*
 * Creates a "createProject" command from chained setters and passes the reply's "project" child to
 * the ProjectCallback as a ProjectImpl. Its keys overlap those of the procedure request
 * (credential, resource, workspace, description), but it has no procedure or job-name key.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.impl.ProjectImpl;
import com.ralvibex.commander.client.requests.CreateProjectRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProjectCallback;

import org.jetbrains.annotations.NotNull;

class CreateProjectRequestImpl extends AbstractCommanderRequest<Project, ProjectCallback> implements CreateProjectRequest {
    CreateProjectRequestImpl() {
        super("createProject");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // An absent "project" child means the callback gets null, so callers have to check before
        // use.
        if (response.getChild("project") != null) {
            m_callback.handleResponse(new ProjectImpl(response.getChild("project")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateProjectRequest setCredentialName(String value) {
        setParameter("credentialName", value);
        return this;
    }

    public CreateProjectRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    public CreateProjectRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    /**
     * Resource and workspace names are sent as given, null included, under their own keys.
     */
    public CreateProjectRequest setResourceName(String value) {
        setParameter("resourceName", value);
        return this;
    }

    public CreateProjectRequest setWorkspaceName(String value) {
        setParameter("workspaceName", value);
        return this;
    }

}
