/*
 * Completes manual flow states through the injected FlowRuntimeFactory, looks up a task's state
 * inside a pipeline run, and sorts a task's approvers into groups and users through the
 * DirectoryManager. Completion picks its outcome from the state's "action" parameter. The lookup
 * goes from each matching stage or gate state of the pipeline run into the sub-run started by that
 * state's last executed task.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.Task;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.util.Lazywired;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes the states of running flows through the flow runtime factory's engine.
 */
public class FlowRuntimeStateFactoryImpl implements FlowRuntimeStateFactory {
    /** The parameter of a manual state that tells how its approver decided. */
    public static final String ACTION = "action";
    /**
     * Matched case-sensitively, so "Reject", any other value or a missing parameter all complete
     * with success.
     */
    public static final String REJECT = "reject";

    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private DirectoryManager m_directoryManager;

    @Override
    public void completeFlowRuntimeState(@NotNull Context<?> context, @NotNull FlowRuntimeState flowRuntimeState)
            {
        StringProperty action = flowRuntimeState.getActualParameter(ACTION);
        m_flowRuntimeFactory.completeState(context, flowRuntimeState,
                action != null && REJECT.equals(action.getValue()) ? JobOutcome.error : JobOutcome.success);
    }

    @Nullable
    @Override
    public FlowRuntimeState getFlowRuntimeState(@NotNull FlowRuntime pipelineFlowRuntime, @NotNull String stageName,
                                                @Nullable GateType gateType, @NotNull String taskName) {
        FlowRuntimeState found = null;
        for (FlowRuntimeState state : pipelineFlowRuntime.getFlowRuntimeStates()) {
            // States with no last executed task, or whose task has no run, are skipped.
            FlowRuntime run = state.getLastExecutedTask() == null ? null : state.getLastExecutedTask().getFlowRuntime();
            // Gate types are compared by identity, so a null gateType matches only states whose
            // gate type is also null.
            if (run != null && stageName.equals(state.getStageName()) && state.getGateType() == gateType) {
                for (FlowRuntimeState taskState : run.getFlowRuntimeStates()) {
                    if (taskName.equals(taskState.getTaskName())) {
                        // There is no break, so the last matching task state wins, across every
                        // matching stage state in iteration order.
                        found = taskState;
                    }
                }
            }
        }
        return found;
    }

    @NotNull
    @Override
    public Map<PrincipalType, TreeSet<String>> getApprovers(@NotNull FlowRuntimeState flowRuntimeState) {
        Map<PrincipalType, TreeSet<String>> approvers = new EnumMap<>(PrincipalType.class);
        Task task = flowRuntimeState.getTask();
        if (task != null) {
            for (String approver : task.getApprovers()) {
                // A name the directory finds as a group counts as a group; every other name counts
                // as a user.
                PrincipalType type = m_directoryManager.findGroup(approver) != null ? PrincipalType.group : PrincipalType.user;
                // TreeSet keeps names sorted and drops duplicates; a principal type with no
                // approvers gets no key.
                approvers.computeIfAbsent(type, key -> new TreeSet<>()).add(approver);
            }
        }
        return approvers;
    }
}
