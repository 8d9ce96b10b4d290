package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * The state of a running flow, which may run a procedure for its task.
 */
public interface FlowRuntimeState extends ActualParameterContainer {
    @Nullable
    Task getTask();
}
