package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ArtifactListCallback;

/**
 * Get Artifacts request.
 */
public interface GetArtifactsRequest extends CommanderRequest<ArtifactListCallback> {}
