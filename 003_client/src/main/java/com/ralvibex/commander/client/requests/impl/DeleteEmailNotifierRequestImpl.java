/*
 * Deletes an email notifier, named through setNotifierName, and locates it through setters for the
 * job, job step, project, procedure, step, state definition, state, workflow definition and
 * workflow it may belong to. Each setter stores its argument under a fixed key with setParameter
 * and returns this, and the class leaves it to the caller to pick a sensible combination.
 * handleResponse forwards the whole reply to the callback unchanged.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteEmailNotifierRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteEmailNotifierRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteEmailNotifierRequest {

    DeleteEmailNotifierRequestImpl() {
        super("deleteEmailNotifier");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteEmailNotifierRequest setJobId(String val) {
        setParameter("jobId", val);
        return this;
    }

    /**
     * The job step id is the only parameter taken as a Long, while the job id above is passed as a
     * String.
     */
    public DeleteEmailNotifierRequest setJobStepId(Long val) {
        setParameter("jobStepId", val);
        return this;
    }

    public DeleteEmailNotifierRequest setNotifierName(String val) {
        setParameter("notifierName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setProcedureName(String val) {
        setParameter("procedureName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setStateDefinitionName(String val) {
        setParameter("stateDefinitionName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setStateName(String val) {
        setParameter("stateName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setStepName(String val) {
        setParameter("stepName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setWorkflowDefinitionName(String val) {
        setParameter("workflowDefinitionName", val);
        return this;
    }

    public DeleteEmailNotifierRequest setWorkflowName(String val) {
        setParameter("workflowName", val);
        return this;
    }

}
