/*
 * Declares a request naming a project and a workflow, answered through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface CompleteWorkflowRequest extends CommanderRequest<CommanderObjectCallback> {
	CompleteWorkflowRequest setProjectName(String projectName);
	CompleteWorkflowRequest setWorkflowName(String workflowName);
}
