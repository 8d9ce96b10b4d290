/*
 * Builds a deleteStep call. The step is named by procedure, project and step name. The constructor
 * fixes the operation name in the inherited base, and each setter stores one argument through
 * setParameter and returns this so the three can be chained. handleResponse forwards the
 * CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteStepRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteStepRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteStepRequest {

    DeleteStepRequestImpl() {
        super("deleteStep");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        // Passes the reply through as is, so m_callback must be set before a reply arrives.
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteStepRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    @Override
    public DeleteStepRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeleteStepRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return this;
    }
}
