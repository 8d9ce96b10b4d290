package com.ralvibex.domain;

import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A snapshot of an application: the revision of the application it keeps, and the versions of the
 * components it deploys, as properties.
 */
public interface Snapshot extends ProtectedEntity, Named, PropertySheetContainer, Described, ProjectRelative {
    @NotNull
    Application getApplication();

    /**
     * Renames the stored revision the snapshot keeps.
     */
    default void setRevisionName(@NotNull String name) {
        getEntityRevision().setName(name);
    }

    @NotNull
    @Override
    default Project getOwningProject() {
        return getApplication().getProject();
    }

    @NotNull
    EntityRevision getEntityRevision();

    void setEntityRevision(@NotNull EntityRevision entityRevision);

    /**
     * The snapshot's properties by name; empty while it has none.
     */
    @NotNull
    SortedMap<String, Property<?>> getProperties();
}
