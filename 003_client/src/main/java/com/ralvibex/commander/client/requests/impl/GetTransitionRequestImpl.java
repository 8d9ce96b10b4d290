/*
 * Builds a "getTransition" command identified by project, workflow, state and transition names,
 * each stored by a chaining setter. On reply, it wraps the response in a TransitionImpl for the
 * base class's callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.TransitionImpl;
import com.ralvibex.commander.client.requests.GetTransitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetTransitionRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.Transition, com.ralvibex.commander.client.responses.TransitionCallback>
        implements GetTransitionRequest {
    GetTransitionRequestImpl() {
        super("getTransition");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The whole response object is wrapped here rather than a named child, and there is no
        // null branch. The callback therefore receives a TransitionImpl built from the full reply,
        // never null.
        m_callback.handleResponse(new TransitionImpl(response));
    }

    @Override
    public GetTransitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetTransitionRequest setStateName(String stateName) {
        setParameter("stateName", stateName);
        return this;
    }

    @Override
    public GetTransitionRequest setTransitionName(String transitionName) {
        setParameter("transitionName", transitionName);
        return this;
    }

    @Override
    public GetTransitionRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

}
