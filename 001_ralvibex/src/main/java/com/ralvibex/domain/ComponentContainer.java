package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds components: a project its master components, an application its own.
 */
public interface ComponentContainer extends Entity {
    @Nullable
    Component getComponent(@NotNull String name);
}
