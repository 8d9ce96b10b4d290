package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ArtifactVersion;

/**
 * Callback interface for commands returning ArtifactVersion.
 */
public interface ArtifactVersionCallback extends BaseCallback<ArtifactVersion> {
}
