/*
 * Builds a "getWorkflows" command scoped by project name and converts the reply into a list. It
 * wraps each "workflow" child in a WorkflowImpl, in reply order, before making a single callback
 * call.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.WorkflowImpl;
import com.ralvibex.commander.client.requests.GetWorkflowsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetWorkflowsRequestImpl
        extends AbstractCommanderRequest<List<com.ralvibex.commander.client.domain.Workflow>, com.ralvibex.commander.client.responses.WorkflowListCallback>
        implements GetWorkflowsRequest {
    GetWorkflowsRequestImpl() {
        super("getWorkflows");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response
            .getChildList("workflow");

        // The list is filled only from "workflow" children, so any other children of the reply are
        // ignored. An empty child list yields an empty list that is still passed on.
        final List<com.ralvibex.commander.client.domain.Workflow> wsList = new ArrayList<com.ralvibex.commander.client.domain.Workflow>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new WorkflowImpl(responseObj));
        }
        m_callback.handleResponse(wsList);
    }

    @Override
    public GetWorkflowsRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

}
