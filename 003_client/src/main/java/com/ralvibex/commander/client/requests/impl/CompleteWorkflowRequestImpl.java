/*
 * Builds a completeWorkflow request from a project name and a workflow name, each recorded by a
 * chained setter under a key matching its name; the reply object goes to the callback unconverted.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.CompleteWorkflowRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class CompleteWorkflowRequestImpl
    extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
    implements CompleteWorkflowRequest
{
    CompleteWorkflowRequestImpl()
    {
        super("completeWorkflow");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(response);
    }

    public CompleteWorkflowRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * Example: setProjectName("p").setWorkflowName("w") records projectName=p and workflowName=w.
     */
    public CompleteWorkflowRequest setWorkflowName(String workflowName)
    {
        setParameter("workflowName", workflowName);
        return this;
    }

}
