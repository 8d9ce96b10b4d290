package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.PrincipalType;

import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes the states of running flows by hand and tells who may complete them.
 */
public interface FlowRuntimeStateFactory {
    /**
     * Completes the active state, with an error when its "action" parameter says "reject", and the
     * run goes on from it.
     */
    void completeFlowRuntimeState(@NotNull Context<?> context, @NotNull FlowRuntimeState flowRuntimeState);

    /**
     * The state of the run of the pipeline's stage, or of its gate of the type, that runs the task:
     * the last the run entered; null when the run has not reached it.
     */
    @Nullable
    FlowRuntimeState getFlowRuntimeState(@NotNull FlowRuntime pipelineFlowRuntime, @NotNull String stageName,
                                         @Nullable GateType gateType, @NotNull String taskName);

    /**
     * The approvers of the task the state runs, users and groups apart; empty when it has none.
     */
    @NotNull
    Map<PrincipalType, TreeSet<String>> getApprovers(@NotNull FlowRuntimeState flowRuntimeState);
}
