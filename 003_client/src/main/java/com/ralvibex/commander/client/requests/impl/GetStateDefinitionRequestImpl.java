/*
 * Fetches one state definition, addressed by three parameters set through chaining setters:
 * "projectName", "workflowDefinitionName" and "stateDefinitionName". handleResponse wraps the
 * reply's "stateDefinition" child in a StateDefinitionImpl and passes it to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.domain.impl.StateDefinitionImpl;
import com.ralvibex.commander.client.requests.GetStateDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.StateDefinitionCallback;

import org.jetbrains.annotations.NotNull;

class GetStateDefinitionRequestImpl extends AbstractCommanderRequest<StateDefinition, StateDefinitionCallback>
    implements GetStateDefinitionRequest {
    GetStateDefinitionRequestImpl() {
        super("getStateDefinition");
    }

    /**
     * Each setter writes one named parameter and returns this, so for example
     * setProjectName(p).setWorkflowDefinitionName(w) sets two parameters in one expression.
     */
    @Override
    public GetStateDefinitionRequest setProjectName(final String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetStateDefinitionRequest setStateDefinitionName(final String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public GetStateDefinitionRequest setWorkflowDefinitionName(final String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // When the reply lacks a "stateDefinition" child, the callback is invoked with null
        // instead of being skipped, so each reply produces one callback call.
        if (response.getChild("stateDefinition") != null) {
            m_callback.handleResponse(new StateDefinitionImpl(response.getChild("stateDefinition")));
        }
        else {
            m_callback.handleResponse(null);
        }
    }

}
