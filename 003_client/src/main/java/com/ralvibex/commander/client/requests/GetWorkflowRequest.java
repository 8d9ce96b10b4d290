/*
 * Request typed to WorkflowCallback; project and workflow names are set through setters returning
 * this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowCallback;

public interface GetWorkflowRequest extends CommanderRequest<WorkflowCallback> {

    GetWorkflowRequest setProjectName(String projectName);

    GetWorkflowRequest setWorkflowName(String workflowName);

}
