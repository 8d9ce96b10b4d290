package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ProjectCallback;

/**
 * Get Project request.
 */
public interface GetProjectRequest extends CommanderRequest<ProjectCallback> {
    
    /**
     * The name of the project to retrieve.
     *
     * @param name project name
     * @return this
     */
    GetProjectRequest setProjectName(String name);
}
