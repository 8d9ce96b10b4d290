/*
 * Declares one row of an environment template tier map: an application tier, with its name and
 * project, paired with the environment template tier it deploys to. setEnvironmentTemplateTier
 * lets that tier be reassigned.
 */
package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An application tier with the environment template tier it deploys to.
 */
public interface EnvironmentTemplateTierMapping {
    @NotNull
    ApplicationTier getApplicationTier();

    @NotNull
    String getApplicationTierName();

    @NotNull
    String getApplicationTierProjectName();

    @NotNull
    EnvironmentTemplateTier getEnvironmentTemplateTier();

    void setEnvironmentTemplateTier(@NotNull EnvironmentTemplateTier environmentTemplateTier);

    @NotNull
    String getEnvironmentTemplateTierName();

    void setRevisionId(@Nullable UUID revisionId);
}
