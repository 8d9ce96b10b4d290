package com.ralvibex.domain;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An application of a project: its tiers, the components deployed to them and the processes that
 * deploy them. A snapshot keeps a copy of the application, a revision, that names the snapshot's
 * entity revision.
 */
public interface Application extends ProtectedEntity, Named, PropertySheetContainer, ProjectRelative, Described,
        ComponentContainer, ProcessContainer, SnapshotContainer, EnvironmentTemplateTierMapContainer,
        EmailNotifierContainer {
    @NotNull
    Project getProject();

    @NotNull
    @Override
    default Project getOwningProject() {
        return getProject();
    }

    /**
     * The components by name; adding or removing one stores or deletes it.
     */
    @NotNull
    Map<String, Component> getComponents();

    @Nullable
    ApplicationTier getApplicationTier(@NotNull String name);

    @Nullable
    Property<?> getProperty(@NotNull String name);

    /**
     * The id of the entity revision this copy keeps, or null for the application itself.
     */
    @Nullable
    UUID getRevisionId();

    /**
     * Whether the application is not stored yet.
     */
    boolean isTransient();

    @Nullable
    TierMap getTierMap(@NotNull String name);

    /**
     * The snapshot of that name, or null.
     */
    @Nullable
    Snapshot getSnapshot(@NotNull String name);

    /**
     * The tier maps by name.
     */
    @NotNull
    Map<String, TierMap> getTierMaps();
}
