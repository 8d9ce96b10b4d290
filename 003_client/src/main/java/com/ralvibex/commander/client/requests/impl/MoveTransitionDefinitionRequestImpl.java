/*
 * Builds a moveTransitionDefinition command. Five chained setters each record one string
 * parameter, under keys for the project, workflow definition, state definition, transition
 * definition and before-transition definition. handleResponse forwards the untouched
 * CommanderObject answer to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.MoveTransitionDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class MoveTransitionDefinitionRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements MoveTransitionDefinitionRequest {
    MoveTransitionDefinitionRequestImpl() {
        super("moveTransitionDefinition");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(answer);
    }

    /**
     * Stored under its own key, separate from transitionDefinitionName. Both are plain strings,
     * and nothing here checks that they differ or that either one is set.
     */
    public MoveTransitionDefinitionRequest setBeforeTransitionDefinition(String beforeTransitionDefinition) {
        setParameter("beforeTransitionDefinition", beforeTransitionDefinition);
        return this;
    }

    public MoveTransitionDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    public MoveTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public MoveTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    public MoveTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
