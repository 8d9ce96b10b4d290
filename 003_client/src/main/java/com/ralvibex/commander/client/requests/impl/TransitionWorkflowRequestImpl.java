/*
 * Builds a transitionWorkflow request from project, workflow, state and transition names plus any
 * number of actual parameters. It hands the CommanderObject response straight to the callback held
 * by the base class. Setters store single named parameters and return the request for chaining.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.TransitionWorkflowRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class TransitionWorkflowRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements TransitionWorkflowRequest {
    TransitionWorkflowRequestImpl() {
        super("transitionWorkflow");
    }

    /**
     * Each call builds a new fragment holding the name and value pair and adds it under
     * actualParameter, so fragments are never shared between calls.
     */
    public TransitionWorkflowRequest addActualParameter(String paramName, String value) {
        final CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);
        addParameter("actualParameter", frag);
        return this;
    }

    /**
     * No conversion is done here; the callback receives the same object that was passed in.
     */
    public void handleResponse(@NotNull CommanderObject object) {
        m_callback.handleResponse(object);
    }

    public TransitionWorkflowRequest setProjectName(String project) {
        setParameter("projectName", project);
        return this;
    }

    public TransitionWorkflowRequest setStateName(String state) {
        setParameter("stateName", state);
        return this;
    }

    public TransitionWorkflowRequest setTransitionName(String transition) {
        setParameter("transitionName", transition);
        return this;
    }

    public TransitionWorkflowRequest setWorkflowName(String workflow) {
        setParameter("workflowName", workflow);
        return this;
    }
}
