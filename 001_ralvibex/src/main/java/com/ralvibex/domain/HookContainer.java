package com.ralvibex.domain;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object that holds hooks, by name.
 */
public interface HookContainer extends Entity, Named {
    void addHook(@NotNull Hook hook);

    @Nullable
    Hook getHook(@NotNull String name);

    @NotNull
    Set<Hook> getHooks();
}
