package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A transition from a flow state to another of the same flow, taken after the state completes
 * when its condition expands to neither "false" nor "0".
 */
public interface FlowTransition extends ProtectedEntity, Named, Described, Trackable {
    @NotNull
    FlowState getFlowState();

    @NotNull
    FlowState getTargetFlowState();

    void setTargetFlowState(@NotNull FlowState targetFlowState);

    boolean isTransient();

    void setName(@NotNull String name);

    void setId(@NotNull java.util.UUID id);

    @Nullable
    String getCondition();

    void setCondition(@Nullable String condition);
}
