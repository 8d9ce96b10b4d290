package com.ralvibex.domain;

import com.ralvibex.util.Nameable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What holds stages: a pipeline, or a project for the stages of its own.
 */
public interface StageContainer extends ProtectedEntity, Nameable {
    /**
     * Its stage of that name, or null.
     */
    @Nullable
    Stage getStage(@NotNull String name);
}
