package com.ralvibex.infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A result an operation builds element by element.
 */
public interface InfosetResult {
    void addProperty(@NotNull String name, @Nullable String value);

    /**
     * Adds one more element of the name, keeping those already there.
     */
    void addToList(@NotNull String name, @Nullable String value);
}
