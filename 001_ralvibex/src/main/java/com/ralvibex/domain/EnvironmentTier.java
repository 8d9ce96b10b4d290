package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tier of an environment: the resources and resource pools an application tier deploys to.
 */
public interface EnvironmentTier extends ProtectedEntity, Named, PropertySheetContainer {
    @NotNull
    Environment getEnvironment();

    void setDescription(@Nullable String description);

    /**
     * The resources by name.
     */
    @NotNull
    Map<String, Resource> getResources();

    /**
     * The resource pools by name.
     */
    @NotNull
    Map<String, ResourcePool> getResourcePools();

    void addResource(@NotNull Resource resource);

    void addResourcePool(@NotNull ResourcePool resourcePool);
}
