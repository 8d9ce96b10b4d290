/*
 * Pairs a pipeline run's flow runtime with a list of per-stage details for rendering as an
 * infoset. The id, name, completion and outcome are read from the flow runtime on each call, so
 * they reflect its current state. The stage details list is kept as given.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pipeline's run stage by stage.
 */
public class PipelineRuntimeDetail {
    @NotNull private final FlowRuntime m_flowRuntime;
    @NotNull private final List<StageRuntimeDetail> m_stageRuntimeDetails;

    /**
     * Stores the list itself, not a copy.
     */
    public PipelineRuntimeDetail(@NotNull FlowRuntime flowRuntime, @NotNull List<StageRuntimeDetail> stageRuntimeDetails) {
        m_flowRuntime = flowRuntime;
        m_stageRuntimeDetails = stageRuntimeDetails;
    }

    @Infoset
    @NotNull
    public java.util.UUID getFlowRuntimeId() {
        return m_flowRuntime.getId();
    }

    @Infoset
    @NotNull
    public String getFlowRuntimeName() {
        return m_flowRuntime.getName();
    }

    @Infoset
    public boolean isCompleted() {
        return m_flowRuntime.isCompleted();
    }

    @Infoset
    @Nullable
    public JobOutcome getOutcome() {
        return m_flowRuntime.getOutcome();
    }

    /**
     * The stage the run is at (or at one of whose gates), or null.
     */
    @Infoset
    @Nullable
    public String getActiveStage() {
        // Takes the first active state in the order getFlowRuntimeStates gives them, and returns
        // its stage name; null if no state is active.
        return m_flowRuntime.getFlowRuntimeStates().stream().filter(FlowRuntimeState::isActive)
                .map(FlowRuntimeState::getStageName).findFirst().orElse(null);
    }

    @Infoset(name = "stageRuntimeDetail", unwrap = true)
    @NotNull
    public List<StageRuntimeDetail> getStageRuntimeDetails() {
        return m_stageRuntimeDetails;
    }
}
