/*
 * Builds a "getTransitions" command filtered by project, workflow, state and target state, and
 * turns the reply into a list of transitions. Each setter stores one named parameter and returns
 * this for chaining. handleResponse takes the "transition" children of the reply, wraps each in a
 * TransitionImpl, and delivers the resulting list in one callback call.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.TransitionImpl;
import com.ralvibex.commander.client.requests.GetTransitionsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetTransitionsRequestImpl
        extends AbstractCommanderRequest<List<com.ralvibex.commander.client.domain.Transition>, com.ralvibex.commander.client.responses.TransitionListCallback>
        implements GetTransitionsRequest {
    GetTransitionsRequestImpl() {
        super("getTransitions");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response
            .getChildList("transition");

        // Children map one-to-one and in order into the list. For example, two "transition"
        // children give a two-element list, and none gives an empty list rather than null.
        final List<com.ralvibex.commander.client.domain.Transition> wsList = new ArrayList<com.ralvibex.commander.client.domain.Transition>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new TransitionImpl(responseObj));
        }
        m_callback.handleResponse(wsList);
    }

    @Override
    public GetTransitionsRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetTransitionsRequest setStateName(String stateName) {
        setParameter("stateName", stateName);
        return this;
    }

    @Override
    public GetTransitionsRequest setTargetState(String targetState) {
        setParameter("targetState", targetState);
        return this;
    }

    @Override
    public GetTransitionsRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

}
