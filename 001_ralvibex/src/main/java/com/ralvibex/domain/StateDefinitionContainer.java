package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds state definitions in their order, the first startable one being where a run begins by
 * default.
 */
public interface StateDefinitionContainer {
    @NotNull
    List<StateDefinition> getStateDefinitions();

    @Nullable
    StateDefinition getStateDefinition(@NotNull String name);
}
