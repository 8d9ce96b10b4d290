package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object that holds environment template tier maps, by name.
 */
public interface EnvironmentTemplateTierMapContainer {
    @NotNull
    Map<String, EnvironmentTemplateTierMap> getEnvTemplateTierMaps();

    @Nullable
    EnvironmentTemplateTierMap getEnvTemplateTierMap(@NotNull String name);
}
