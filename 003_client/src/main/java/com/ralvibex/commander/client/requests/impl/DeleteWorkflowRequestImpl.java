/*
 * Builds a deleteWorkflow call. The workflow is named by project and workflow name, with a Boolean
 * deleteProcesses option. The constructor fixes the operation name in the inherited base, and each
 * setter stores one argument through setParameter and returns this for chaining. handleResponse
 * forwards the CommanderObject reply unchanged to the inherited callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteWorkflowRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteWorkflowRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeleteWorkflowRequest {

    DeleteWorkflowRequestImpl() {
        super("deleteWorkflow");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public DeleteWorkflowRequest setDeleteProcesses(Boolean deleteProcesses) {
        // The boxed Boolean goes to setParameter as given, null included, rather than being turned
        // into a primitive default.
        setParameter("deleteProcesses", deleteProcesses);
        return this;
    }

    @Override
    public DeleteWorkflowRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeleteWorkflowRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }
}
