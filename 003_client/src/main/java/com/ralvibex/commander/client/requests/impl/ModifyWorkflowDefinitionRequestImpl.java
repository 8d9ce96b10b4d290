/*
 * Builds a modifyWorkflowDefinition command from a few string parameters, each stored on the
 * inherited request state, with every setter returning this for chaining. handleResponse wraps a
 * workflowDefinition child of the reply in a WorkflowDefinitionImpl for the inherited m_callback,
 * or passes null when the child is absent.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.WorkflowDefinition;
import com.ralvibex.commander.client.domain.impl.WorkflowDefinitionImpl;
import com.ralvibex.commander.client.requests.ModifyWorkflowDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.WorkflowDefinitionCallback;

import org.jetbrains.annotations.NotNull;

class ModifyWorkflowDefinitionRequestImpl extends AbstractCommanderRequest<WorkflowDefinition,WorkflowDefinitionCallback> implements ModifyWorkflowDefinitionRequest {

    ModifyWorkflowDefinitionRequestImpl() {
        // This gives the command name the request goes out under.
        super("modifyWorkflowDefinition");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A reply lacking the workflowDefinition child still reaches the callback, as null, so the
        // callback must handle a missing result.
        if (response.getChild("workflowDefinition") != null) {
            m_callback.handleResponse(new WorkflowDefinitionImpl(response.getChild("workflowDefinition")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyWorkflowDefinitionRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    @Override
    public ModifyWorkflowDefinitionRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    @Override
    public ModifyWorkflowDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public ModifyWorkflowDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    @Override
    public ModifyWorkflowDefinitionRequest setWorkflowNameTemplate(String workflowNameTemplate) {
        // The template is stored as the caller's raw string; this class does not expand or check
        // it.
        setParameter("workflowNameTemplate", workflowNameTemplate);
        return this;
    }
}
