package com.ralvibex.domain;

import com.ralvibex.util.Nameable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What holds tasks, each run by a state of its flow: a stage, or a gate of one.
 */
public interface TaskContainer extends ProtectedEntity, Nameable {
    @Nullable
    Flow getFlow();

    @Nullable
    Task getTask(@NotNull String name);
}
