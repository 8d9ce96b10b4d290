package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactVersionListCallback;

/**
 * Get ArtifactVersions request.
 */
public interface GetArtifactVersionsRequest extends CommanderRequest<ArtifactVersionListCallback> {
    
    /**
     * Name of a artifact to retrieve versions for. When omitted, the versions of all the artifacts will be returned. Also see retrieverJobId.
     *
     * @param name artifact name
     * @return this
     */
    GetArtifactVersionsRequest setArtifactName(String name);
    
    /**
     * Returns only ArtifactVersions retrieved by the specified job. If the job had multiple steps, ArtifactVersions retrieved in all job steps are returned.
     *
     * @param id retriever job ID
     * @return this
     */
    GetArtifactVersionsRequest setRetrieverJobId(Long id);
    
    /**
     * Returns only ArtifactVersions retrieved by the specified job step.
     *
     * @param id retriever job step ID
     * @return this
     */
    GetArtifactVersionsRequest setRetrieverJobStepId(Long id);
}
