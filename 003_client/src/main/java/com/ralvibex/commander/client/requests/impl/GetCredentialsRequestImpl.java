/*
 * Requests credentials and turns the reply into a list of Credential objects for a
 * CredentialListCallback. Callers chain setProjectName and setUsableOnly, and each one records one
 * named parameter through the inherited setParameter. When the reply arrives, handleResponse wraps
 * each "credential" child in order and passes the list to the inherited m_callback, which must be
 * set by then.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.impl.CredentialImpl;
import com.ralvibex.commander.client.requests.GetCredentialsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CredentialListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetCredentialsRequestImpl
    extends AbstractCommanderRequest<List<Credential>, CredentialListCallback>
    implements GetCredentialsRequest
{

    GetCredentialsRequestImpl()
    {
        super("getCredentials");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        final List<CommanderObject> responseObjs = response.getChildList("credential");
        // With no "credential" children the callback still gets a list, but an empty one.
        List<Credential> wsList = new ArrayList<Credential>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new CredentialImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    public GetCredentialsRequest setProjectName(String projectName)
    {
        setParameter("projectName", projectName);
        return this;
    }

    public GetCredentialsRequest setUsableOnly(Boolean usableOnly)
    {
        setParameter("usableOnly", usableOnly);
        return this;
    }
}
