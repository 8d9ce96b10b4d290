package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactCallback;

/**
 * Get Artifact request.
 */
public interface GetArtifactRequest extends CommanderRequest<ArtifactCallback> {
    
    /**
     * Name of the Artifact to retrieve.
     *
     * @param name artifact name
     * @return this
     */
    GetArtifactRequest setArtifactName(String name);
}
