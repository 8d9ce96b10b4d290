/*
 * Request typed to StateListCallback, with chainable setters for the project and workflow names
 * only.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.StateListCallback;

public interface GetStatesRequest extends CommanderRequest<StateListCallback> {

    GetStatesRequest setProjectName(String projectName);

    GetStatesRequest setWorkflowName(String workflowName);

}
