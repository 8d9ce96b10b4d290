package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A flow state as a run entered it: what it ran (copied from the state when entered), whether it
 * is still active, and its outcome. The state of a pipeline task may run a procedure.
 */
public interface FlowRuntimeState extends ActualParameterContainer, ProtectedEntity {
    @Nullable
    Task getTask();

    @NotNull
    FlowRuntime getFlowRuntime();

    @Nullable
    FlowState getFlowState();

    void setFlowState(@Nullable FlowState flowState);

    boolean isActive();

    @Nullable
    JobOutcome getOutcome();

    int getIndex();

    /**
     * The last job, workflow or sub-flow run the state started, or null.
     */
    @Nullable
    FlowTaskInfo getLastExecutedTask();

    @Nullable
    String getTaskName();

    @Nullable
    String getStageName();

    @Nullable
    GateType getGateType();

    @Nullable
    Gate getGate();

    @Nullable
    Stage getStage();

    void setStage(@Nullable Stage stage);

    /**
     * Gives the state the jobs, workflows and sub-flow runs it started, in order.
     */
    void setFlowTaskInfos(@NotNull List<FlowTaskInfo> flowTaskInfos);

    boolean isTransient();

    @Nullable
    String getDescription();

    @Nullable
    String getSubproject();

    @Nullable
    String getSubprocedure();

    @Nullable
    String getSubprocess();

    @Nullable
    String getSubapplication();

    @Nullable
    String getSnapshotName();

    @Nullable
    String getEnvironmentName();

    @Nullable
    String getEnvironmentTemplateName();

    @Nullable
    String getSubworkflowDefinition();

    @Nullable
    String getSubworkflowStartingState();

    boolean isDeployerTask();

    @Nullable
    Boolean isWaitingOnManual();

    @Nullable
    StringProperty getActualParameter(@NotNull String name);
}
