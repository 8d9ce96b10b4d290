package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state of a running workflow, which may run a procedure as a sub-job.
 */
public interface State extends Named, ProjectRelative {
    @NotNull
    Workflow getWorkflow();

    @Nullable
    String getSubproject();

    @Nullable
    String getSubprocedure();

    /**
     * The parameters the state passes to its sub-job.
     */
    @Nullable
    PropertySheet getSubparameters();

    void setJob(@Nullable Job job);
}
