/*
 * Builds a moveStateDefinition command whose four setters each store one named string parameter
 * and return this for chaining. The server's answer is not converted: handleResponse passes the
 * raw CommanderObject straight to the callback, so callers read any fields from it themselves.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.MoveStateDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class MoveStateDefinitionRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements MoveStateDefinitionRequest {
    MoveStateDefinitionRequestImpl() {
        super("moveStateDefinition");
    }

    /**
     * Unlike the requests that build domain objects from the answer, this does no child lookup or
     * null check.
     */
    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(answer);
    }

    public MoveStateDefinitionRequest setBeforeStateDefinition(String beforeStateDefinition) {
        setParameter("beforeStateDefinition", beforeStateDefinition);
        return this;
    }

    public MoveStateDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    public MoveStateDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public MoveStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
