/*
 * Carries one stage's run for rendering. The completed count and the active task are derived on
 * every call from the task-state list given at construction. The task count and the gate details
 * are passed through unchanged.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stage as a pipeline's run ran it: its tasks' states in the stage's run, and its gates.
 */
public class StageRuntimeDetail {
    @NotNull private final String m_stageName;
    /**
     * Taken as given and not checked against the size of the task-state list.
     */
    private final long m_taskCount;
    @NotNull private final List<FlowRuntimeState> m_taskStates;
    @NotNull private final List<GateRuntimeDetail> m_gateRuntimeDetails;

    public StageRuntimeDetail(@NotNull String stageName, long taskCount, @NotNull List<FlowRuntimeState> taskStates,
                              @NotNull List<GateRuntimeDetail> gateRuntimeDetails) {
        m_stageName = stageName;
        m_taskCount = taskCount;
        m_taskStates = taskStates;
        m_gateRuntimeDetails = gateRuntimeDetails;
    }

    @Infoset
    @NotNull
    public String getStageName() {
        return m_stageName;
    }

    @Infoset
    public long getTaskCount() {
        return m_taskCount;
    }

    @Infoset
    public long getCompletedTaskCount() {
        // Counts every task state that is not active. For example, three states with one active
        // give 2.
        return m_taskStates.stream().filter(state -> !state.isActive()).count();
    }

    /**
     * The task the stage's run is at, or null.
     */
    @Infoset
    @Nullable
    public String getActiveTask() {
        // Takes the first active state in list order, so when several are active only the first is
        // named.
        return m_taskStates.stream().filter(FlowRuntimeState::isActive).map(FlowRuntimeState::getTaskName)
                .findFirst().orElse(null);
    }

    @Infoset(name = "gateRuntimeDetail", unwrap = true)
    @NotNull
    public List<GateRuntimeDetail> getGateRuntimeDetails() {
        return m_gateRuntimeDetails;
    }
}
