/*
 * Fetches a single formal parameter and hands it to a FormalParameterCallback.
 * setFormalParameterName gives its name, and the other setters supply project, procedure, state,
 * state definition, workflow and workflow definition keys. Each setter records one request
 * parameter through the inherited setParameter and returns this. handleResponse reads the reply's
 * "formalParameter" child and wraps it in FormalParameterImpl.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.impl.FormalParameterImpl;
import com.ralvibex.commander.client.requests.GetFormalParameterRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FormalParameterCallback;

import org.jetbrains.annotations.NotNull;

class GetFormalParameterRequestImpl
    extends AbstractCommanderRequest<FormalParameter, FormalParameterCallback>
    implements GetFormalParameterRequest
{

    GetFormalParameterRequestImpl()
    {
        super("getFormalParameter");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("formalParameter") != null) {
            m_callback.handleResponse(new FormalParameterImpl(response.getChild("formalParameter")));
        }
        else {
            // When the reply has no "formalParameter" child, the callback receives null.
            m_callback.handleResponse(null);
        }
    }

    public GetFormalParameterRequest setFormalParameterName(String formalParameterName)
    {
        // "Parameter" means two things here: setParameter stores a request argument, and that
        // argument's value names the formal parameter being fetched.
        setParameter("formalParameterName", formalParameterName);
        return this;
    }

    /**
     * These seven setters are the only keys this class can record; it has no step or schedule key,
     * unlike the list request.
     */
    public GetFormalParameterRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public GetFormalParameterRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public GetFormalParameterRequest setStateDefinitionName(String stateDefinitionName)
    {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public GetFormalParameterRequest setStateName(String stateName)
    {
        setParameter("stateName", stateName);
        return this;
    }

    public GetFormalParameterRequest setWorkflowDefinitionName(String workflowDefinitionName)
    {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    public GetFormalParameterRequest setWorkflowName(String workflowName)
    {
        setParameter("workflowName", workflowName);
        return this;
    }
}
