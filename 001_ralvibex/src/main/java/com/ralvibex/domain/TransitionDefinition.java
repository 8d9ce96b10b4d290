package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A transition between state definitions, with the parameters it passes.
 */
public interface TransitionDefinition extends ActualParameterContainer, ProtectedEntity {
    void setId(@NotNull UUID id);

    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    @NotNull
    StateDefinition getStateDefinition();

    void setStateDefinition(@NotNull StateDefinition stateDefinition);

    @Nullable
    StateDefinition getTargetState();

    void setTargetState(@Nullable StateDefinition targetState);

    @Nullable
    TransitionTrigger getTrigger();

    void setTrigger(@NotNull TransitionTrigger trigger);

    /**
     * The text whose expansion decides whether the transition is taken; null to take it always.
     */
    @Nullable
    String getCondition();

    void setCondition(@Nullable String condition);
}
