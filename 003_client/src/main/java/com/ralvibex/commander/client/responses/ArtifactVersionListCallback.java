package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ArtifactVersion;

import java.util.List;

/**
 * Callback interface for commands returning List<ArtifactVersion>.
 */
public interface ArtifactVersionListCallback extends BaseCallback<List<ArtifactVersion>> {
}
