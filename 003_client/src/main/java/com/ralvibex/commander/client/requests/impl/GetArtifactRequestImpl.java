/*
 * Fetches one artifact. setArtifactName records the only parameter, and handleResponse wraps the
 * reply's "artifact" child in an ArtifactImpl, or passes null when that child is missing.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.impl.ArtifactImpl;
import com.ralvibex.commander.client.requests.GetArtifactRequest;
import com.ralvibex.commander.client.responses.ArtifactCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetArtifactRequestImpl.
 */
class GetArtifactRequestImpl
        extends AbstractCommanderRequest<Artifact, ArtifactCallback>
        implements GetArtifactRequest {
    GetArtifactRequestImpl(
    ) {
        super("getArtifact");
    }

    /**
     * Any ArtifactCallback must accept null, which is what arrives when the reply has no
     * "artifact" child. The child is fetched twice, once to test it and once to wrap it.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        if (response.getChild("artifact") != null) {
            m_callback.handleResponse(new ArtifactImpl(response.getChild("artifact")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetArtifactRequest setArtifactName(String value) {
        setParameter("artifactName", value);
        return this;
    }
}
