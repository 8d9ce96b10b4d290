/*
 * Declares chainable setters for deleting a workflow by name, answered through
 * CommanderObjectCallback, with an optional Boolean delete-processes flag and an optional project
 * name.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteWorkflowRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    // TODO:    variable="/jobs"
    DeleteWorkflowRequest setWorkflowName(String workflowName);

    //Optional
    DeleteWorkflowRequest setDeleteProcesses(Boolean deleteProcesses); //type="xs:boolean"

    DeleteWorkflowRequest setProjectName(String projectName);

}
