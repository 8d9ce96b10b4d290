/*
 * Builds a createArtifactVersion request and unwraps the reply's artifactVersion child into an
 * ArtifactVersion for the callback. Most builders call setParameter under a key equal to their
 * name; addDependentArtifactVersion instead calls addParameter, like the add... methods of the
 * other requests here. jobStepId is the only Long parameter; the rest are strings.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.impl.ArtifactVersionImpl;
import com.ralvibex.commander.client.requests.CreateArtifactVersionRequest;
import com.ralvibex.commander.client.responses.ArtifactVersionCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class CreateArtifactVersionRequestImpl
    extends AbstractCommanderRequest<ArtifactVersion, ArtifactVersionCallback>
    implements CreateArtifactVersionRequest
{
    CreateArtifactVersionRequestImpl()
    {
        super("createArtifactVersion");
    }

    /**
     * Returns this so dependent versions can be added one call at a time in a chain, e.g.
     * addDependentArtifactVersion("a").addDependentArtifactVersion("b").
     */
    public CreateArtifactVersionRequest addDependentArtifactVersion(String dependentArtifactVersion)
    {
        addParameter("dependentArtifactVersion", dependentArtifactVersion);
        return this;
    }

    /**
     * A missing artifactVersion child yields handleResponse(null) rather than an error, so the
     * callback must treat null as a possible result.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("artifactVersion") != null)
        {
            m_callback.handleResponse(new ArtifactVersionImpl(response.getChild("artifactVersion")));
        }
        else
        {
            m_callback.handleResponse(null);
        }
    }

    public CreateArtifactVersionRequest setArtifactKey(String artifactKey)
    {
        setParameter("artifactKey", artifactKey);
        return this;
    }

    public CreateArtifactVersionRequest setArtifactName(String artifactName)
    {
        setParameter("artifactName", artifactName);
        return this;
    }

    public CreateArtifactVersionRequest setDescription(String description)
    {
        setParameter("description", description);
        return this;
    }

    public CreateArtifactVersionRequest setGroupId(String groupId)
    {
        setParameter("groupId", groupId);
        return this;
    }

    /**
     * Boxed Long, unlike the string setters; setJobStepId(7L) records jobStepId with the value 7.
     */
    public CreateArtifactVersionRequest setJobStepId(Long jobStepId)
    {
        setParameter("jobStepId", jobStepId);
        return this;
    }

    public CreateArtifactVersionRequest setRepositoryName(String repositoryName)
    {
        setParameter("repositoryName", repositoryName);
        return this;
    }

    public CreateArtifactVersionRequest setVersion(String version)
    {
        setParameter("version", version);
        return this;
    }

}
