package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A flow of a project: states, each running a task, joined by transitions. A pipeline, each of
 * its stages and each of their gates run as flows of their own.
 */
public interface Flow extends ProtectedEntity, Named, ActualParameterContainer, Impersonatable, Described,
        ProjectRelative {
    @NotNull
    Project getProject();

    /**
     * The states in their order; changes to the list reorder them.
     */
    @NotNull
    List<FlowState> getFlowStates();

    @Nullable
    FlowState getFlowState(@NotNull String name);

    /**
     * The pipeline whose flow this is, or null.
     */
    @Nullable
    Pipeline getPipeline();

    /**
     * The stage whose tasks this flow runs, or null.
     */
    @Nullable
    Stage getStage();

    boolean isTransient();

    /**
     * Gives the state the change tracking flag of the flow's project.
     */
    void propagateTracked(@NotNull FlowState flowState);
}
