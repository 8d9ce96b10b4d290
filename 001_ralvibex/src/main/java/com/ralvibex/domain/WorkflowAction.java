package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a workflow did in one of its states: entering it, and the sub-job or sub-workflow it
 * started there.
 */
public interface WorkflowAction extends Entity {
    @NotNull
    Workflow getWorkflow();

    @Nullable
    String getActionPath();

    void setActionPath(@Nullable String actionPath);

    void setJob(@Nullable Job job);

    void setSubworkflow(@Nullable Workflow subworkflow);
}
