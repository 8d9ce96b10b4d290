/*
 * Builds a "getTransitionDefinitions" command that can be narrowed by project, workflow
 * definition, state definition and target state, and converts its reply into a list. Each chained
 * setter stores one named parameter and returns this. handleResponse reads every
 * "transitionDefinition" child, wraps each in a TransitionDefinitionImpl in reply order, and hands
 * the finished list to the base class's callback in a single call.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.TransitionDefinitionImpl;
import com.ralvibex.commander.client.requests.GetTransitionDefinitionsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetTransitionDefinitionsRequestImpl
        extends AbstractCommanderRequest<List<com.ralvibex.commander.client.domain.TransitionDefinition>, com.ralvibex.commander.client.responses.TransitionDefinitionListCallback>
        implements GetTransitionDefinitionsRequest {
    GetTransitionDefinitionsRequestImpl() {
        super("getTransitionDefinitions");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response
            .getChildList("transitionDefinition");

        // For example, a reply with three "transitionDefinition" children yields a three-element
        // list whose capacity is preset to 3, so it never resizes. A reply with zero children
        // yields an empty list that is still passed on, not null.
        final List<com.ralvibex.commander.client.domain.TransitionDefinition> wsList = new ArrayList<com.ralvibex.commander.client.domain.TransitionDefinition>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new TransitionDefinitionImpl(responseObj));
        }
        m_callback.handleResponse(wsList);
    }

    @Override
    public GetTransitionDefinitionsRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetTransitionDefinitionsRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public GetTransitionDefinitionsRequest setTargetState(String targetState) {
        setParameter("targetState", targetState);
        return this;
    }

    @Override
    public GetTransitionDefinitionsRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

}
