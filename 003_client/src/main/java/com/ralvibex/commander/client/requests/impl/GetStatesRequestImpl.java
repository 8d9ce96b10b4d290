/*
 * Lists states, scoped by the "projectName" and "workflowName" parameters set through chaining
 * setters. handleResponse reads every "state" child of the reply, wraps each in a StateImpl, and
 * hands the list to the callback once.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.State;
import com.ralvibex.commander.client.domain.impl.StateImpl;
import com.ralvibex.commander.client.requests.GetStatesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.StateListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetStatesRequestImpl extends AbstractCommanderRequest<java.util.List<State>, StateListCallback>
    implements GetStatesRequest {
    GetStatesRequestImpl() {
        super("getStates");
    }

    @Override
    public GetStatesRequest setProjectName(final String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetStatesRequest setWorkflowName(final String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("state");
        // Here each child, not the whole reply as in GetStateRequestImpl, becomes a StateImpl.
        // Capacity equals the child count, so two states give a two-element list and none gives an
        // empty one.
        final List<State> wsList = new ArrayList<State>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new StateImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
