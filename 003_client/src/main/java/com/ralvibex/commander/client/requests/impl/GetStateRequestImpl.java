/*
 * Fetches one state, named by the "projectName", "workflowName" and "stateName" parameters set
 * through chaining setters. handleResponse builds a StateImpl from the entire reply.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.State;
import com.ralvibex.commander.client.domain.impl.StateImpl;
import com.ralvibex.commander.client.requests.GetStateRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.StateCallback;

import org.jetbrains.annotations.NotNull;

class GetStateRequestImpl extends AbstractCommanderRequest<State, StateCallback> implements GetStateRequest {
    GetStateRequestImpl() {
        super("getState");
    }

    @Override
    public GetStateRequest setProjectName(final String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetStateRequest setStateName(final String stateName) {
        setParameter("stateName", stateName);
        return this;
    }

    @Override
    public GetStateRequest setWorkflowName(final String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // Unlike GetStateDefinitionRequestImpl, this passes the whole reply to StateImpl with no
        // child lookup and no null branch, so the callback never receives null from this method.
        m_callback.handleResponse(new StateImpl(response));
    }

}
