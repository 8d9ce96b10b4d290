package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A task of a pipeline stage.
 */
public interface Task extends ParameterAttachable {
    /**
     * The flow state that runs the task, or null.
     */
    @Nullable
    FlowState getFlowState();
}
