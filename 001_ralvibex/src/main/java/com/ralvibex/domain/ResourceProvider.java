package com.ralvibex.domain;

import com.ralvibex.context.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the resources of a pool, once prepared.
 */
public interface ResourceProvider extends Iterable<Resource> {
    /**
     * Loads the resources.
     *
     * @param jobStep the step they are wanted for, if any
     */
    void prepare(@NotNull Context<?> context, @Nullable JobStep jobStep);
}
