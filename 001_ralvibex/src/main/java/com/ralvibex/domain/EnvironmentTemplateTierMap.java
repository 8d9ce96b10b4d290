package com.ralvibex.domain;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an application maps its application tiers to the tiers of an environment template, for the
 * environments provisioned from it.
 */
public interface EnvironmentTemplateTierMap extends ProtectedEntity, Named {
    void setName(@NotNull String name);

    @NotNull
    Application getApplication();

    @NotNull
    EnvironmentTemplate getEnvironmentTemplate();

    @NotNull
    String getEnvironmentTemplateName();

    /**
     * The project of the environment template.
     */
    @NotNull
    String getEnvironmentProjectName();

    /**
     * The mappings by the names of their application tiers.
     */
    @NotNull
    Map<String, EnvironmentTemplateTierMapping> getEnvTemplateTierMappings();

    /**
     * The revision of the application the map is for, when it is for one kept by a snapshot.
     */
    void setRevisionId(@Nullable UUID revisionId);

    boolean isTransient();
}
