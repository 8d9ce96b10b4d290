package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetType;

/**
 * An artifact version that a job step retrieved, with the component and the resource it was
 * retrieved for.
 */
@InfosetType(name = "retrievedArtifact")
public interface RetrievedArtifact extends Entity {
}
