/*
 * Lists artifacts. This request has no setters of its own, so it is sent with only the
 * "getArtifacts" name and any inherited parameters. handleResponse wraps each "artifact" child of
 * the reply in an ArtifactImpl and passes the list to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.impl.ArtifactImpl;
import com.ralvibex.commander.client.requests.GetArtifactsRequest;
import com.ralvibex.commander.client.responses.ArtifactListCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetArtifactsRequestImpl.
 */
class GetArtifactsRequestImpl
        extends AbstractCommanderRequest<List<Artifact>, ArtifactListCallback>
        implements GetArtifactsRequest {
    GetArtifactsRequestImpl(
    ) {
        super("getArtifacts");
    }

    /**
     * The list keeps the children's order and is presized to their count. Because it is always a
     * new list, the callback sees an empty list rather than null when there are no children.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        List<CommanderObject> responseObjs = response.getChildList("artifact");
        List<Artifact> wsList = new ArrayList<>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ArtifactImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }
}
