/*
 * Builds a "getWorkflowDefinitions" command scoped by project name and turns the reply into a
 * list. handleResponse wraps every "workflowDefinition" child in a WorkflowDefinitionImpl, keeps
 * reply order, and passes the list to the base class's callback in one call.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.WorkflowDefinitionImpl;
import com.ralvibex.commander.client.requests.GetWorkflowDefinitionsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetWorkflowDefinitionsRequestImpl
        extends AbstractCommanderRequest<List<com.ralvibex.commander.client.domain.WorkflowDefinition>, com.ralvibex.commander.client.responses.WorkflowDefinitionListCallback>
        implements GetWorkflowDefinitionsRequest {
    GetWorkflowDefinitionsRequestImpl() {
        super("getWorkflowDefinitions");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response
            .getChildList("workflowDefinition");

        // Capacity matches the child count, so four children give a four-element list. With none,
        // the callback receives an empty list rather than null.
        final List<com.ralvibex.commander.client.domain.WorkflowDefinition> wsList = new ArrayList<com.ralvibex.commander.client.domain.WorkflowDefinition>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new WorkflowDefinitionImpl(responseObj));
        }
        m_callback.handleResponse(wsList);
    }

    @Override
    public GetWorkflowDefinitionsRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

}
