/*
 * Builds a createArtifact request and unwraps the reply's artifact child into an Artifact for the
 * callback. Chained setters record the group id, artifact key, description and version-name
 * template under keys equal to their names.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.impl.ArtifactImpl;
import com.ralvibex.commander.client.requests.CreateArtifactRequest;
import com.ralvibex.commander.client.responses.ArtifactCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class CreateArtifactRequestImpl
    extends AbstractCommanderRequest<Artifact, ArtifactCallback>
    implements CreateArtifactRequest
{
    CreateArtifactRequestImpl()
    {
        super("createArtifact");
    }

    /**
     * If the reply has no artifact child the callback is given null instead of an ArtifactImpl, so
     * null here means the reply lacked that child, not an error, which goes through handleError.
     */
    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("artifact") != null)
        {
            m_callback.handleResponse(new ArtifactImpl(response.getChild("artifact")));
        }
        else
        {
            m_callback.handleResponse(null);
        }
    }

    public CreateArtifactRequest setArtifactKey(String artifactKey)
    {
        setParameter("artifactKey", artifactKey);
        return this;
    }

    public CreateArtifactRequest setArtifactVersionNameTemplate(String artifactVersionNameTemplate)
    {
        setParameter("artifactVersionNameTemplate", artifactVersionNameTemplate);
        return this;
    }

    public CreateArtifactRequest setDescription(String description)
    {
        setParameter("description", description);
        return this;
    }

    public CreateArtifactRequest setGroupId(String groupId)
    {
        setParameter("groupId", groupId);
        return this;
    }

}
