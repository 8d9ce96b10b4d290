/*
 * Builds a createCredential request and unwraps the reply's credential child into a Credential for
 * the callback. Chained setters record the credential name, project, user name, password and
 * description, each under a key equal to its own name.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.impl.CredentialImpl;
import com.ralvibex.commander.client.requests.CreateCredentialRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CredentialCallback;

import org.jetbrains.annotations.NotNull;

class CreateCredentialRequestImpl
    extends AbstractCommanderRequest<Credential, CredentialCallback>
    implements CreateCredentialRequest
{
    CreateCredentialRequestImpl()
    {
        super("createCredential");
    }

    /**
     * Without a credential child the callback is invoked with null; with one, only that child is
     * wrapped in CredentialImpl and the rest of the reply is not passed on.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("credential") != null)
        {
            m_callback.handleResponse(new CredentialImpl(response.getChild("credential")));
        }
        else
        {
            m_callback.handleResponse(null);
        }
    }

    public CreateCredentialRequest setCredentialName(String credentialName)
    {
        setParameter("credentialName", credentialName);
        return this;
    }

    public CreateCredentialRequest setDescription(String description)
    {
        setParameter("description", description);
        return this;
    }

    /**
     * The password is stored as an ordinary string parameter, in the same way as the other fields.
     */
    public CreateCredentialRequest setPassword(String password)
    {
        setParameter("password", password);
        return this;
    }

    public CreateCredentialRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public CreateCredentialRequest setUserName(String userName)
    {
        setParameter("userName", userName);
        return this;
    }

}
