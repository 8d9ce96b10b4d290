/*
 * Builds a "getWorkflowDefinition" command addressed by project and workflow definition name, both
 * set through setters that return this for chaining. On reply, it wraps the "workflowDefinition"
 * child in a WorkflowDefinitionImpl for the base class's callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.WorkflowDefinitionImpl;
import com.ralvibex.commander.client.requests.GetWorkflowDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetWorkflowDefinitionRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.WorkflowDefinition, com.ralvibex.commander.client.responses.WorkflowDefinitionCallback>
        implements GetWorkflowDefinitionRequest {
    GetWorkflowDefinitionRequestImpl() {
        super("getWorkflowDefinition");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // If the reply lacks a "workflowDefinition" child, the callback is still invoked, with
        // null, so it runs once for each reply either way.
        if (response.getChild("workflowDefinition") != null) {
            m_callback.handleResponse(new WorkflowDefinitionImpl(response.getChild("workflowDefinition")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetWorkflowDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

}
