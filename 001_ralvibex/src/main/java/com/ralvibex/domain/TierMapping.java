/*
 * One application tier paired with the environment tier it deploys to. Only the environment side
 * can be replaced here, and a revision id can be set.
 */
package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An application tier with the environment tier it deploys to.
 */
public interface TierMapping {
    @NotNull
    ApplicationTier getApplicationTier();

    @NotNull
    String getApplicationTierName();

    @NotNull
    String getApplicationTierProjectName();

    @NotNull
    EnvironmentTier getEnvironmentTier();

    void setEnvironmentTier(@NotNull EnvironmentTier environmentTier);

    @NotNull
    String getEnvironmentTierName();

    void setRevisionId(@Nullable UUID revisionId);
}
