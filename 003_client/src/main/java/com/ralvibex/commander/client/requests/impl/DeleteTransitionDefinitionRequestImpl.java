/*
 * Builds a deleteTransitionDefinition call. The transition is named by four arguments: project,
 * workflow definition, state definition and transition definition. The constructor fixes the
 * operation name in the inherited request base, and each setter stores its argument through
 * setParameter and returns this so all four can be chained. handleResponse forwards the
 * CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteTransitionDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteTransitionDefinitionRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteTransitionDefinitionRequest {

    DeleteTransitionDefinitionRequestImpl() {
        super("deleteTransitionDefinition");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        // Nothing is checked before forwarding, so m_callback, inherited from
        // AbstractCommanderRequest, must already hold a callback.
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteTransitionDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeleteTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public DeleteTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName) {
        // The key string matches the parameter name, as in every other setter in this class.
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    @Override
    public DeleteTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
