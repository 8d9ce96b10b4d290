/*
 * Lists email notifiers for an EmailNotifierListCallback. The setters take the same job, job step,
 * procedure, step, project, state and workflow keys as the single-notifier request, without the
 * notifier name. Each setter records one parameter through the inherited setParameter and returns
 * this for chaining. handleResponse wraps each "emailNotifier" child of the reply in
 * EmailNotifierImpl, keeping their order, and passes the list to the inherited m_callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.impl.EmailNotifierImpl;
import com.ralvibex.commander.client.requests.GetEmailNotifiersRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailNotifierListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetEmailNotifiersRequestImpl
    extends AbstractCommanderRequest<List<EmailNotifier>, EmailNotifierListCallback>
    implements GetEmailNotifiersRequest
{

    GetEmailNotifiersRequestImpl()
    {
        super("getEmailNotifiers");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        final List<CommanderObject> responseObjs = response.getChildList("emailNotifier");
        // The list is presized to the child count. An empty child list still gives the callback an
        // empty, non-null list, while a null from getChildList would fail here on size().
        List<EmailNotifier> wsList = new ArrayList<EmailNotifier>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new EmailNotifierImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    public GetEmailNotifiersRequest setJobId(String jobId)
    {
        setParameter("jobId", jobId);
        return this;
    }

    public GetEmailNotifiersRequest setJobStepId(Long jobStepId)
    {
        // jobStepId is a Long, unlike the String jobId, and it is passed to setParameter as given.
        setParameter("jobStepId", jobStepId);
        return this;
    }

    public GetEmailNotifiersRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public GetEmailNotifiersRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public GetEmailNotifiersRequest setStateDefinitionName(String stateDefinitionName)
    {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public GetEmailNotifiersRequest setStateName(String stateName)
    {
        setParameter("stateName", stateName);
        return this;
    }

    public GetEmailNotifiersRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

    public GetEmailNotifiersRequest setWorkflowDefinitionName(String workflowDefinitionName)
    {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    public GetEmailNotifiersRequest setWorkflowName(String workflowName)
    {
        setParameter("workflowName", workflowName);
        return this;
    }
}
