package com.ralvibex.domain;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run of a flow: the states it has entered, in order, and the outcome once completed. A run of a
 * pipeline is the run of its flow, whose stage and gate states run their flows as runs of their
 * own.
 */
public interface FlowRuntime extends ProtectedEntity, Named, ActualParameterContainer, BackgroundDeletable,
        ProjectRelative {
    void setName(@NotNull String name);

    @NotNull
    Project getProject();

    @Nullable
    Flow getFlow();

    @NotNull
    List<FlowRuntimeState> getFlowRuntimeStates();

    @Nullable
    Pipeline getPipeline();

    /**
     * The name of the pipeline whose run this is, null for the runs of other flows.
     */
    @Nullable
    String getPipelineName();

    @Nullable
    Stage getStage();

    @Nullable
    String getStageName();

    @Nullable
    Release getRelease();

    void setRelease(@Nullable Release release);

    void setReleaseName(@Nullable String releaseName);

    @Nullable
    Date getStartDate();

    boolean isCompleted();

    @Nullable
    JobOutcome getOutcome();

    /**
     * The active state of a pipeline's run that runs a gate, or null.
     */
    @Nullable
    FlowRuntimeState getPipelineCurrentGateType();

    void setProgress(long progress);

    void setApprovers(@Nullable Collection<String> approvers);

    void setAllowCurrentUserToAprove(boolean allowCurrentUserToApprove);

    void setRuntimeCredentials(@NotNull Map<String, EntityReference> runtimeCredentials);
}
