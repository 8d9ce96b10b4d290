/*
 * Fetches one email notifier and delivers it to an EmailNotifierCallback. The setters supply the
 * notifier name together with job, job step, procedure, step, project, state, state definition,
 * workflow and workflow definition keys. Each setter stores one parameter under its own name
 * through the inherited setParameter and returns this so that calls chain. handleResponse then
 * reads the reply's "emailNotifier" child. Nothing here checks which combination of keys has been
 * set.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.impl.EmailNotifierImpl;
import com.ralvibex.commander.client.requests.GetEmailNotifierRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailNotifierCallback;

import org.jetbrains.annotations.NotNull;

class GetEmailNotifierRequestImpl
    extends AbstractCommanderRequest<EmailNotifier, EmailNotifierCallback>
    implements GetEmailNotifierRequest
{

    GetEmailNotifierRequestImpl()
    {
        super("getEmailNotifier");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("emailNotifier") != null) {
            m_callback.handleResponse(new EmailNotifierImpl(response.getChild("emailNotifier")));
        }
        else {
            // A reply without an "emailNotifier" child gives the callback null instead of
            // throwing.
            m_callback.handleResponse(null);
        }
    }

    public GetEmailNotifierRequest setJobId(String jobId)
    {
        setParameter("jobId", jobId);
        return this;
    }

    public GetEmailNotifierRequest setJobStepId(Long jobStepId)
    {
        // The job step id is the only numeric key and is passed as a Long, while the job id is a
        // String.
        setParameter("jobStepId", jobStepId);
        return this;
    }

    /**
     * Chaining works because each setter returns this:
     * setProjectName(a).setProcedureName(b).setNotifierName(c) records three parameters on the
     * same request.
     */
    public GetEmailNotifierRequest setNotifierName(String notifierName)
    {
        setParameter("notifierName", notifierName);
        return this;
    }

    public GetEmailNotifierRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public GetEmailNotifierRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public GetEmailNotifierRequest setStateDefinitionName(String stateDefinitionName)
    {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public GetEmailNotifierRequest setStateName(String stateName)
    {
        setParameter("stateName", stateName);
        return this;
    }

    public GetEmailNotifierRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

    public GetEmailNotifierRequest setWorkflowDefinitionName(String workflowDefinitionName)
    {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    public GetEmailNotifierRequest setWorkflowName(String workflowName)
    {
        setParameter("workflowName", workflowName);
        return this;
    }
}
