package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A target to deploy to, in a project: tiers of resources and resource pools.
 */
public interface Environment extends ProtectedEntity, Named, PropertySheetContainer {
    @NotNull
    Project getProject();

    void setDescription(@Nullable String description);

    boolean isEnabled();

    void setEnabled(@Nullable Boolean enabled);

    /**
     * The template the environment was provisioned from, or null.
     */
    @Nullable
    EnvironmentTemplate getEnvironmentTemplate();

    void setEnvironmentTemplate(@Nullable EnvironmentTemplate environmentTemplate);

    @Nullable
    EnvironmentTier getEnvironmentTier(@NotNull String name);

    /**
     * The tiers by name.
     */
    @NotNull
    Map<String, EnvironmentTier> getEnvironmentTiers();
}
