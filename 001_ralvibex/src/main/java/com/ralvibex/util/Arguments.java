package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every operation's argument interface. Implementations are proxies over a
 * {@link HashValueMap}; each getter converts its value to the getter's type when called.
 */
public interface Arguments {
    /**
     * The value of the named argument, converted by its getter when the interface has one.
     */
    @Nullable
    <T> T get(@NotNull ArgumentName name);

    /**
     * Where the named argument sits in the request, for error reports.
     */
    @NotNull
    String getPath(@NotNull ArgumentName name);

    /**
     * The project the request names, for the interfaces that take one.
     */
    @Nullable
    String getProjectName();
}
