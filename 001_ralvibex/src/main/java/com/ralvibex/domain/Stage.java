package com.ralvibex.domain;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stage of a pipeline (or of a project): tasks run in the order of its flow's states, between
 * its PRE and POST gates.
 */
public interface Stage extends ProtectedEntity, Named, Described, TaskContainer, ProjectRelative {
    @NotNull
    Project getProject();

    /**
     * The pipeline of a pipeline's stage, null for a project's.
     */
    @Nullable
    Pipeline getPipeline();

    /**
     * The pipeline or project that holds the stage.
     */
    @NotNull
    StageContainer getContainer();

    /**
     * The name of the state that runs the stage in its pipeline's flow, or null.
     */
    @Nullable
    String getFlowStateName();

    /**
     * The stage's position in its pipeline's order, from 0.
     */
    int getIndex();

    @NotNull
    Map<String, Task> getTasks();

    @NotNull
    Map<GateType, Gate> getGates();

    @Nullable
    Gate getGate(@NotNull GateType gateType);

    void setEnvironments(@Nullable Set<Environment> environments);

    boolean isTransient();
}
