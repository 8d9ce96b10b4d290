/*
 * Implements each listener callback as a pass-through: objects come back unchanged, properties are
 * accepted with their value, and events are ignored.
 */
package com.ralvibex.infoset;

import com.ralvibex.util.Pair;
import com.ralvibex.util.ToStringSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A listener that renders everything as it is; subclasses change what they need.
 */
public class DefaultInfosetListener extends ToStringSupport implements InfosetListener {
    @Nullable
    @Override
    public <T> T acceptObject(@NotNull InfosetContext context, @NotNull T object, @NotNull String name)
            throws InterruptedException {
        return object;
    }

    @NotNull
    @Override
    public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object,
                                               @NotNull String name, @Nullable T value) throws InterruptedException {
        // The first element, true, accepts the property; the second passes its value through as
        // given.
        return new Pair<>(true, value);
    }

    /**
     * Does nothing, so a subclass that calls super.onEvent loses nothing and can add its own
     * handling.
     */
    @Override
    public void onEvent(@NotNull InfosetContext context, @NotNull InfosetEvent event) throws InterruptedException {
    }
}
