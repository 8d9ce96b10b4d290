/*
 * Lists formal parameters for a FormalParameterListCallback. The setters each record one key
 * through the inherited setParameter (project, procedure, schedule, step, state, state definition,
 * workflow and workflow definition) and return this so that they chain. handleResponse turns every
 * "formalParameter" child into a FormalParameterImpl, in order, and delivers the list to the
 * inherited m_callback. Compared with the single-parameter request, this one adds schedule and
 * step keys and has no name key.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.impl.FormalParameterImpl;
import com.ralvibex.commander.client.requests.GetFormalParametersRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FormalParameterListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetFormalParametersRequestImpl
    extends AbstractCommanderRequest<List<FormalParameter>, FormalParameterListCallback>
    implements GetFormalParametersRequest
{

    GetFormalParametersRequestImpl()
    {
        super("getFormalParameters");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        final List<CommanderObject> responseObjs = response.getChildList("formalParameter");
        // There is one element per child. With no children the callback gets an empty list, and
        // getChildList must not return null because size() is called on it.
        List<FormalParameter> wsList = new ArrayList<FormalParameter>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new FormalParameterImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    public GetFormalParametersRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public GetFormalParametersRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * For example, setProjectName("p").setScheduleName("s") records two parameters and returns the
     * same request.
     */
    public GetFormalParametersRequest setScheduleName(String scheduleName)
    {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    public GetFormalParametersRequest setStateDefinitionName(String stateDefinitionName)
    {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public GetFormalParametersRequest setStateName(String stateName)
    {
        setParameter("stateName", stateName);
        return this;
    }

    public GetFormalParametersRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

    public GetFormalParametersRequest setWorkflowDefinitionName(String workflowDefinitionName)
    {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    public GetFormalParametersRequest setWorkflowName(String workflowName)
    {
        setParameter("workflowName", workflowName);
        return this;
    }
}
