/*
 * Builds a createActualParameter request and turns the reply's actualParameter child into an
 * ActualParameter result. Setters record the parameter name, the value and the names of the
 * project, procedure, step, schedule, workflow definition, state definition and transition
 * definition, each under a key equal to its own name, and return this for chaining. When the reply
 * carries no actualParameter child the callback still fires, with null.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.impl.ActualParameterImpl;
import com.ralvibex.commander.client.requests.CreateActualParameterRequest;
import com.ralvibex.commander.client.responses.ActualParameterCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class CreateActualParameterRequestImpl
    extends AbstractCommanderRequest<ActualParameter, ActualParameterCallback>
    implements CreateActualParameterRequest
{
    CreateActualParameterRequestImpl()
    {
        super("createActualParameter");
    }

    /**
     * The child is looked up twice, once for the check and once for the wrap; a reply without it
     * yields handleResponse(null), so a callback must accept null as a successful result.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("actualParameter") != null)
        {
            m_callback.handleResponse(new ActualParameterImpl(response.getChild("actualParameter")));
        }
        else
        {
            m_callback.handleResponse(null);
        }
    }

    public CreateActualParameterRequest setActualParameterName(String actualParameterName)
    {
        setParameter("actualParameterName", actualParameterName);
        return this;
    }

    public CreateActualParameterRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public CreateActualParameterRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public CreateActualParameterRequest setScheduleName(String scheduleName)
    {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    public CreateActualParameterRequest setStateDefinitionName(String stateDefinitionName)
    {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public CreateActualParameterRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

    public CreateActualParameterRequest setTransitionDefinitionName(String transitionDefinitionName)
    {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    /**
     * The value is sent as a string exactly as given; for example setValue("10") records value=10.
     */
    public CreateActualParameterRequest setValue(String value)
    {
        setParameter("value", value);
        return this;
    }

    public CreateActualParameterRequest setWorkflowDefinitionName(String workflowDefinitionName)
    {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

}
