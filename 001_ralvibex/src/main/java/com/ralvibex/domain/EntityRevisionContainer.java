package com.ralvibex.domain;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * An entity of which stored revisions are kept, each a copy of it made by a snapshot.
 */
public interface EntityRevisionContainer extends Entity {
    @Nullable
    Collection<EntityRevision> getEntityRevisions();

    /**
     * Names this copy after the revision it stands for, as it is rendered.
     */
    void setEntityRevisionName(@Nullable String name);
}
