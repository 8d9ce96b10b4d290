/*
 * Builds a deleteWorkflowDefinition call, which names the workflow definition and its project. The
 * constructor fixes the operation name in the inherited base, and both setters store their
 * argument through setParameter and return this for chaining. handleResponse passes the
 * CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteWorkflowDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteWorkflowDefinitionRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteWorkflowDefinitionRequest {

    DeleteWorkflowDefinitionRequestImpl() {
        super("deleteWorkflowDefinition");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        // The reply is not examined here, and m_callback must be set before this runs.
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteWorkflowDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeleteWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
