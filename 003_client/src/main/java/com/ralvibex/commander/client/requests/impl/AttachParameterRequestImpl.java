/*
 * Builds an attachParameter request from four string parameters set by chained setters: the formal
 * parameter, project, procedure and step names. Each setter calls setParameter with a key equal to
 * its own name and returns this; the server reply passes to the callback unchanged.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.AttachParameterRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class AttachParameterRequestImpl
    extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
    implements AttachParameterRequest
{
    AttachParameterRequestImpl()
    {
        super("attachParameter");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(response);
    }

    /**
     * Example: setFormalParameterName("x") records formalParameterName=x and returns this request
     * for the next setter.
     */
    public AttachParameterRequest setFormalParameterName(String formalParameterName)
    {
        setParameter("formalParameterName", formalParameterName);
        return this;
    }

    public AttachParameterRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public AttachParameterRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public AttachParameterRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

}
