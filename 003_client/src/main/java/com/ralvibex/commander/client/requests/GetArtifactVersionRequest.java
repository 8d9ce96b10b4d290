package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactVersionCallback;

/**
 * Get ArtifactVersion request.
 */
public interface GetArtifactVersionRequest extends CommanderRequest<ArtifactVersionCallback> {
    
    /**
     * Fully qualified name of the artifactVersion to retrieve. Must identify an artifactVersion
     * uniquely so it must be fully qualified.
     * Valid artifactVersion patterns:
     * /projects/projectName/artifacts/artifactNameHierarchical/versions/versionName
     * /artifacts/artifactNameHierarchical/versions/versionName
     *
     * @param name version name
     * @return this
     */
    GetArtifactVersionRequest setArtifactVersionName(String name);
    
    /**
     * If true, each ArtifactVersion returned will contain the list of jobs that retrieved the artifactVersion.
     *
     * @param flag set to true to include retriever jobs, false or not set otherwise
     * @return this
     */
    GetArtifactVersionRequest setIncludeRetrieverJobs(Boolean flag);
    
    /**
     * If true, each ArtifactVersion returned will contain the list of the steps that retrieved the ArtifactVersion.
     *
     * @param flag set to true to include job steps, false or not set otherwise
     * @return this
     */
    GetArtifactVersionRequest setIncludeRetrieverJobSteps(Boolean flag);
    
    /**
     * When includeRetrieverJobs or includeRetrieverJobSteps is true, maxRetrievers limits the number of
     * retrievers to return.
     *
     * @param count number of returned retriever items
     * @return this
     */
    GetArtifactVersionRequest setMaxRetrievers(Integer count);
}
