/*
 * Builds an addDependentsToArtifactVersion request whose builder methods each record one parameter
 * and return this for chaining, and passes the server's reply object to the callback unchanged.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.AddDependentsToArtifactVersionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class AddDependentsToArtifactVersionRequestImpl
    extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
    implements AddDependentsToArtifactVersionRequest
{
    AddDependentsToArtifactVersionRequestImpl()
    {
        super("addDependentsToArtifactVersion");
    }

    /**
     * Goes through addParameter, not setParameter, like the other add... methods in this package.
     */
    public AddDependentsToArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion)
    {
        addParameter("dependentArtifactVersion", dependentArtifactVersion);
        return this;
    }

    /**
     * No conversion is needed because the result type is CommanderObject itself, so the reply goes
     * straight to m_callback.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(response);
    }

    public AddDependentsToArtifactVersionRequest setArtifactVersionName(String artifactVersionName)
    {
        setParameter("artifactVersionName", artifactVersionName);
        return this;
    }

}
