/*
 * Builds a "getTransitionDefinition" command addressed by project, workflow definition, state
 * definition and transition definition names. Each of these is set through a setter that stores
 * one parameter and returns this for chaining. When the reply arrives, handleResponse looks for a
 * "transitionDefinition" child, wraps it in a TransitionDefinitionImpl and passes it to the
 * callback kept by the base class. If that child is absent, it passes null.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.TransitionDefinitionImpl;
import com.ralvibex.commander.client.requests.GetTransitionDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetTransitionDefinitionRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.TransitionDefinition, com.ralvibex.commander.client.responses.TransitionDefinitionCallback>
        implements GetTransitionDefinitionRequest {
    GetTransitionDefinitionRequestImpl() {
        super("getTransitionDefinition");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The child is looked up twice, once for the test and once for the wrapper. Both calls
        // name the same key, so renaming one without the other would break the null check.
        if (response.getChild("transitionDefinition") != null) {
            m_callback.handleResponse(new TransitionDefinitionImpl(response.getChild("transitionDefinition")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetTransitionDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public GetTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    @Override
    public GetTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

}
