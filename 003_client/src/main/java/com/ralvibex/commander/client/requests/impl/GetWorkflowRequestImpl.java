/*
 * Builds a "getWorkflow" command for a workflow named within a project. The two setters store
 * those parameters and return this, and handleResponse wraps the reply's "workflow" child in a
 * WorkflowImpl for the base class's callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.WorkflowImpl;
import com.ralvibex.commander.client.requests.GetWorkflowRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetWorkflowRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.Workflow, com.ralvibex.commander.client.responses.WorkflowCallback>
        implements GetWorkflowRequest {
    GetWorkflowRequestImpl() {
        super("getWorkflow");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // With no "workflow" child in the reply, the callback receives null instead of a
        // WorkflowImpl, so it is called exactly once per reply either way.
        if (response.getChild("workflow") != null) {
            m_callback.handleResponse(new WorkflowImpl(response.getChild("workflow")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetWorkflowRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetWorkflowRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

}
