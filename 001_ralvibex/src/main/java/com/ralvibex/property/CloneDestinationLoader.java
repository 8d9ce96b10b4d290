package com.ralvibex.property;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Entity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds where a clone goes: the container a path in the clone name names, or else the source's
 * own container.
 */
public interface CloneDestinationLoader {
    /**
     * Finds the destination of the clone the context asks for.
     *
     * @throws com.ralvibex.errors.EcException when the clone name names no place for a copy
     */
    void initialize(@NotNull Context<?> context) throws InterruptedException;

    /**
     * The container the copy goes into.
     */
    @NotNull
    Entity getDestination();

    /**
     * How the clone name's path resolved, or null when it gave none.
     */
    @Nullable
    PathParseResult getPathResult();
}
