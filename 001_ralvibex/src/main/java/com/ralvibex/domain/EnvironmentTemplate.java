package com.ralvibex.domain;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What environments are provisioned from: tiers of resources to clone and of resource templates to
 * make pools from.
 */
public interface EnvironmentTemplate extends ProtectedEntity, Named, PropertySheetContainer, HookContainer {
    @NotNull
    Project getProject();

    void setDescription(@Nullable String description);

    @Nullable
    EnvironmentTemplateTier getEnvironmentTemplateTier(@NotNull String name);

    /**
     * The tiers by name.
     */
    @NotNull
    Map<String, EnvironmentTemplateTier> getEnvironmentTemplateTiers();

    /**
     * The environments provisioned from the template that are still there.
     */
    @NotNull
    Set<Environment> getLiveEnvironments();
}
