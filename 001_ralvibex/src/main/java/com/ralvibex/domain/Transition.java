package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A transition out of a state of a running workflow, with the parameters it passes to its target.
 */
public interface Transition extends ActualParameterContainer, ProtectedEntity {
    void setId(@NotNull UUID id);

    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    @NotNull
    State getState();

    void setState(@NotNull State state);

    @Nullable
    State getTargetState();

    void setTargetState(@Nullable State targetState);

    @NotNull
    TransitionTrigger getTrigger();

    @Nullable
    String getCondition();
}
