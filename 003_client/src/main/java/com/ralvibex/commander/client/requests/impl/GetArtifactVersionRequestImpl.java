/*
 * Fetches one artifact version by name. It can also ask for the jobs and job steps that retrieved
 * it, and cap how many retrievers come back. handleResponse wraps the reply's "artifactVersion"
 * child in an ArtifactVersionImpl, or gives the callback null when the child is absent.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.impl.ArtifactVersionImpl;
import com.ralvibex.commander.client.requests.GetArtifactVersionRequest;
import com.ralvibex.commander.client.responses.ArtifactVersionCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetArtifactVersionRequestImpl.
 */
class GetArtifactVersionRequestImpl
        extends AbstractCommanderRequest<ArtifactVersion, ArtifactVersionCallback>
        implements GetArtifactVersionRequest {
    GetArtifactVersionRequestImpl(
    ) {
        super("getArtifactVersion");
    }

    /**
     * Any ArtifactVersionCallback must cope with null, which arrives whenever the reply lacks an
     * "artifactVersion" child.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        if (response.getChild("artifactVersion") != null) {
            m_callback.handleResponse(new ArtifactVersionImpl(response.getChild("artifactVersion")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetArtifactVersionRequest setArtifactVersionName(String value) {
        setParameter("artifactVersionName", value);
        return this;
    }

    /**
     * The two include flags and maxRetrievers take boxed Boolean and Integer values, which go to
     * setParameter as they are. FindObjectsRequestImpl, by contrast, turns its int limits into
     * strings first.
     */
    @Override
    public GetArtifactVersionRequest setIncludeRetrieverJobs(Boolean value) {
        setParameter("includeRetrieverJobs", value);
        return this;
    }

    @Override
    public GetArtifactVersionRequest setIncludeRetrieverJobSteps(Boolean value) {
        setParameter("includeRetrieverJobSteps", value);
        return this;
    }

    @Override
    public GetArtifactVersionRequest setMaxRetrievers(Integer value) {
        setParameter("maxRetrievers", value);
        return this;
    }
}
