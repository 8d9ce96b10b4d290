/*
 * Builds the getProjects request, which takes no parameters here, and converts each "project"
 * child of the reply into a Project in one list for the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.impl.ProjectImpl;
import com.ralvibex.commander.client.requests.GetProjectsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProjectListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetProjectsRequestImpl extends AbstractCommanderRequest<List<Project>, ProjectListCallback>
        implements GetProjectsRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetProjectsRequestImpl()
    {
        super ("getProjects");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        List<CommanderObject> responseObjs = response.getChildList ("project");
        // Pre-sizing to the child count avoids regrowth; the loop keeps reply order and leaves an
        // empty list when there are no "project" children.
        List<Project> wsList = new ArrayList<>(responseObjs.size ());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ProjectImpl (responseObj));
        }

        m_callback.handleResponse (wsList);
    }
}
