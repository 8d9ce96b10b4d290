/*
 * Request typed to WorkflowDefinitionListCallback, with one project name setter returning this
 * interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkflowDefinitionListCallback;

public interface GetWorkflowDefinitionsRequest extends CommanderRequest<WorkflowDefinitionListCallback> {

    GetWorkflowDefinitionsRequest setProjectName(String projectName);

}
