/*
 * Collects the fields of a new workflow definition through chained setters, each storing its
 * argument under a fixed parameter key on the inherited request and returning this. handleResponse
 * then turns the "workflowDefinition" child of the reply into a WorkflowDefinitionImpl for the
 * callback, or passes null when that child is absent.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.WorkflowDefinition;
import com.ralvibex.commander.client.domain.impl.WorkflowDefinitionImpl;
import com.ralvibex.commander.client.requests.CreateWorkflowDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.WorkflowDefinitionCallback;

import org.jetbrains.annotations.NotNull;

class CreateWorkflowDefinitionRequestImpl extends AbstractCommanderRequest<WorkflowDefinition, WorkflowDefinitionCallback>
        implements CreateWorkflowDefinitionRequest {

    CreateWorkflowDefinitionRequestImpl() {
        super("createWorkflowDefinition");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        // The child is looked up twice, once for the test and once for the wrapper, and an absent
        // child means the callback receives null rather than an object.
        if (obj.getChild("workflowDefinition") != null) {
            m_callback.handleResponse(new WorkflowDefinitionImpl(obj.getChild("workflowDefinition")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateWorkflowDefinitionRequest setDescription(String val) {
        setParameter("description", val);
        return this;
    }

    public CreateWorkflowDefinitionRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

    public CreateWorkflowDefinitionRequest setWorkflowDefinitionName(String val) {
        setParameter("workflowDefinitionName", val);
        return this;
    }

    public CreateWorkflowDefinitionRequest setWorkflowNameTemplate(String val) {
        setParameter("workflowNameTemplate", val);
        return this;
    }

}
