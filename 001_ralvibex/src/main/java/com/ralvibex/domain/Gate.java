package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The gate before (PRE) or after (POST) a stage: its tasks, run in the order of its flow, must
 * pass before the pipeline goes on.
 */
public interface Gate extends TaskContainer {
    @NotNull
    Stage getStage();

    @NotNull
    GateType getGateType();

    @NotNull
    Map<String, Task> getTasks();

    /**
     * The name of the state that runs the gate in its pipeline's flow, or null.
     */
    @Nullable
    String getFlowStateName();
}
