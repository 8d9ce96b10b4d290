/*
 * Lists artifact versions. The request can be narrowed by artifact name, or by the job or job step
 * that retrieved the versions, with each setter returning this for chaining. handleResponse wraps
 * every "artifactVersion" child of the reply in an ArtifactVersionImpl and gives the callback the
 * resulting list.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.impl.ArtifactVersionImpl;
import com.ralvibex.commander.client.requests.GetArtifactVersionsRequest;
import com.ralvibex.commander.client.responses.ArtifactVersionListCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetArtifactVersionsRequestImpl.
 */
class GetArtifactVersionsRequestImpl
        extends AbstractCommanderRequest<List<ArtifactVersion>, ArtifactVersionListCallback>
        implements GetArtifactVersionsRequest {
    GetArtifactVersionsRequestImpl(
    ) {
        super("getArtifactVersions");
    }

    /**
     * The output list is presized to the child count and filled in the order the children are
     * returned. It is always newly created, so the callback never gets null from here. A reply
     * with no matching children yields an empty list if getChildList returns one.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        List<CommanderObject> responseObjs = response.getChildList("artifactVersion");
        List<ArtifactVersion> wsList = new ArrayList<>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ArtifactVersionImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    @Override
    public GetArtifactVersionsRequest setArtifactName(String value) {
        setParameter("artifactName", value);
        return this;
    }

    /**
     * Both retriever ids are boxed Longs, which pass to setParameter as they are.
     */
    @Override
    public GetArtifactVersionsRequest setRetrieverJobId(Long value) {
        setParameter("retrieverJobId", value);
        return this;
    }

    @Override
    public GetArtifactVersionsRequest setRetrieverJobStepId(Long value) {
        setParameter("retrieverJobStepId", value);
        return this;
    }
}
