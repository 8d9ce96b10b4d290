/*
 * Summarises one gate of a pipeline run: its type, its task count as given by the caller, and the
 * runtime details of its tasks, from which the completed count is derived.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A gate of a stage as a pipeline's run ran it.
 */
public class GateRuntimeDetail {
    @NotNull private final GateType m_gateType;
    private final long m_taskCount;
    @NotNull private final List<TaskRuntimeDetail> m_taskRuntimeDetails;

    public GateRuntimeDetail(@NotNull GateType gateType, long taskCount, @NotNull List<TaskRuntimeDetail> taskRuntimeDetails) {
        m_gateType = gateType;
        m_taskCount = taskCount;
        m_taskRuntimeDetails = taskRuntimeDetails;
    }

    @Infoset
    @NotNull
    public GateType getGateType() {
        return m_gateType;
    }

    @Infoset
    public long getTaskCount() {
        return m_taskCount;
    }

    @Infoset
    public long getCompletedTaskCount() {
        // Counts the details whose flow runtime state is no longer active; for example, three
        // details with one still active give 2. It counts only the listed details, so the result
        // can differ from getTaskCount.
        return m_taskRuntimeDetails.stream().filter(task -> !task.getFlowRuntimeState().isActive()).count();
    }

    @Infoset(name = "taskRuntimeDetail", unwrap = true)
    @NotNull
    public List<TaskRuntimeDetail> getTaskRuntimeDetails() {
        return m_taskRuntimeDetails;
    }
}
