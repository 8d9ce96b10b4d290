/*
 * Builds the getProject request for the project named through setProjectName and gives the
 * callback the reply's "project" child as a Project, or null when the reply has no such child.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.impl.ProjectImpl;
import com.ralvibex.commander.client.requests.GetProjectRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProjectCallback;

import org.jetbrains.annotations.NotNull;

class GetProjectRequestImpl extends AbstractCommanderRequest<Project, ProjectCallback>
        implements GetProjectRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetProjectRequestImpl()
    {
        super ("getProject");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        // The same child is fetched a second time for wrapping; only a missing child, not an empty
        // one, leads to the null result.
        if (response.getChild("project") != null)
            m_callback.handleResponse(new ProjectImpl (response.getChild("project")));
        else
            m_callback.handleResponse (null);
    }

    @Override
    public GetProjectRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return (GetProjectRequest) this;
    }
}
