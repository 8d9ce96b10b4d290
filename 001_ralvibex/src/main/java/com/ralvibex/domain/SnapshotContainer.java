/*
 * Lets callers read all of an entity's snapshots as one list.
 */
package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds snapshots: an application.
 */
public interface SnapshotContainer extends Entity {
    @NotNull
    List<Snapshot> getSnapshots();
}
