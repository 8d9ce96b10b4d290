package com.ralvibex.infoset;

import com.ralvibex.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shapes a rendering: it may replace or drop objects and properties, and sees every event.
 */
public interface InfosetListener {
    /**
     * @return the object to render in its place, or null to leave it out
     */
    @Nullable
    <T> T acceptObject(@NotNull InfosetContext context, @NotNull T object, @NotNull String name) throws InterruptedException;

    /**
     * @return whether to render the property, and the value to render
     */
    @NotNull
    <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object, @NotNull String name,
                                        @Nullable T value) throws InterruptedException;

    void onEvent(@NotNull InfosetContext context, @NotNull InfosetEvent event) throws InterruptedException;
}
