package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an application maps its application tiers to the tiers of an environment.
 */
public interface TierMap extends ProtectedEntity, Named, TierMappingContainer {
    void setName(@NotNull String name);

    @NotNull
    Application getApplication();

    @NotNull
    Environment getEnvironment();

    @NotNull
    String getEnvironmentName();

    /**
     * The project of the environment.
     */
    @NotNull
    String getEnvironmentProjectName();

    /**
     * The revision of the application the map is for, when it is for one kept by a snapshot.
     */
    void setRevisionId(@Nullable UUID revisionId);

    boolean isTransient();
}
