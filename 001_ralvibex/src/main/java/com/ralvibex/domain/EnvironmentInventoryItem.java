package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is installed on a resource of an environment: the artifact of a component of an
 * application, and how its deployment ended.
 */
public interface EnvironmentInventoryItem extends Entity {
    @NotNull
    Environment getEnvironment();

    @NotNull
    String getApplicationName();

    @NotNull
    String getComponentName();

    @NotNull
    String getResourceName();

    void setDescription(@Nullable String description);

    void setArtifactSource(@Nullable String artifactSource);

    void setArtifactUrl(@Nullable String artifactUrl);
}
