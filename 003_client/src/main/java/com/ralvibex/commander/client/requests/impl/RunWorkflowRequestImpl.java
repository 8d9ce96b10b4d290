/*
 * Builds a runWorkflow command. Setters record the project, workflow definition and starting
 * state, and actual parameters are attached as nested fragments. handleResponse wraps the entire
 * answer in a WorkflowImpl for the callback, without any child lookup or null check.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Workflow;
import com.ralvibex.commander.client.domain.impl.WorkflowImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.RunWorkflowRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.WorkflowCallback;

import org.jetbrains.annotations.NotNull;

class RunWorkflowRequestImpl extends AbstractCommanderRequest<Workflow, WorkflowCallback>
        implements RunWorkflowRequest {
    RunWorkflowRequestImpl() {
        super("runWorkflow");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(new WorkflowImpl(answer));
    }

    /**
     * Uses the same fragment layout as the procedure request: a new CommanderRequestFragment per
     * call, holding actualParameterName and value, is added under the key actualParameter. Each
     * call therefore contributes one parameter entry, and several parameters need several calls.
     */
    public RunWorkflowRequest addActualParameter(String paramName, String value) {
        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);
        addParameter("actualParameter", frag);
        return this;
    }

    public RunWorkflowRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    public RunWorkflowRequest setStartingState(String startingState) {
        setParameter("startingState", startingState);
        return this;
    }

    public RunWorkflowRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
