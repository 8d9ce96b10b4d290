package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * What a flow runtime state started: a job, a workflow, a run of a sub-flow; and its outcome.
 */
public interface FlowTaskInfo {
    @Nullable
    FlowRuntime getFlowRuntime();

    void setFlowRuntime(@Nullable FlowRuntime flowRuntime);

    @Nullable
    Workflow getWorkflow();

    @Nullable
    Job getJob();

    void setJob(@Nullable Job job);

    @Nullable
    JobOutcome getOutcome();

    void setOutcome(@Nullable JobOutcome outcome);
}
