/*
 * Request typed to WorkflowListCallback, with one project name setter that returns the request.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowListCallback;

public interface GetWorkflowsRequest extends CommanderRequest<WorkflowListCallback> {

    GetWorkflowsRequest setProjectName(String projectName);

}
