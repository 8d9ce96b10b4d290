/*
 * Builds an attachCredential request from five named string parameters: the credential, project,
 * procedure, schedule and step names. Each setter stores its value with setParameter under a key
 * matching its own name and returns this, so a caller can chain them; the reply reaches the
 * callback as the unconverted CommanderObject.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.AttachCredentialRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class AttachCredentialRequestImpl
    extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
    implements AttachCredentialRequest
{
    AttachCredentialRequestImpl()
    {
        super("attachCredential");
    }

    /**
     * Result type R is CommanderObject itself, so nothing is wrapped or checked for children here,
     * unlike the create... requests.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(response);
    }

    public AttachCredentialRequest setCredentialName(String credentialName)
    {
        setParameter("credentialName", credentialName);
        return this;
    }

    public AttachCredentialRequest setProcedureName(String procedureName)
    {
        setParameter("procedureName", procedureName);
        return this;
    }

    public AttachCredentialRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public AttachCredentialRequest setScheduleName(String scheduleName)
    {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    public AttachCredentialRequest setStepName(String stepName)
    {
        setParameter("stepName", stepName);
        return this;
    }

}
