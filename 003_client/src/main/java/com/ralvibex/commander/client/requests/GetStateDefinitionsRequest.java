/*
 * Request typed to StateDefinitionListCallback, with chainable setters for project and workflow
 * definition names plus two boxed Boolean flags, includeFormalParameters and startableOnly, which
 * also accept null.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.StateDefinitionListCallback;

public interface GetStateDefinitionsRequest extends CommanderRequest<StateDefinitionListCallback> {

    GetStateDefinitionsRequest setIncludeFormalParameters(Boolean includeFormalParameters);

    GetStateDefinitionsRequest setProjectName(String projectName);

    GetStateDefinitionsRequest setStartableOnly(Boolean startableOnly);

    GetStateDefinitionsRequest setWorkflowDefinitionName(String workflowDefinitionName);

}
