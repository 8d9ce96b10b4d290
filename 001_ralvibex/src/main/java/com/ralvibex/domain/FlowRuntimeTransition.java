package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * A transition a flow run took from one of its states to another.
 */
public interface FlowRuntimeTransition extends Entity {
    @NotNull
    FlowRuntimeState getFlowRuntimeState();

    void setTargetFlowRuntimeState(@NotNull FlowRuntimeState targetFlowRuntimeState);

    boolean isTransient();
}
