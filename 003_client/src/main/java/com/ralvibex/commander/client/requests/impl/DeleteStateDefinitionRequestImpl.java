/*
 * Builds a deleteStateDefinition call. The target is named by three arguments: the project, the
 * workflow definition and the state definition. The constructor fixes the operation name in the
 * inherited base, and each setter stores its argument through setParameter and returns this for
 * chaining. handleResponse forwards the CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteStateDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteStateDefinitionRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteStateDefinitionRequest {

    DeleteStateDefinitionRequestImpl() {
        super("deleteStateDefinition");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        // The reply is not inspected here, and m_callback must already be set when this runs.
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteStateDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeleteStateDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public DeleteStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
