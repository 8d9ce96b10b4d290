package com.ralvibex.domain;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a procedure at set times, with the parameters it passes.
 */
public interface Schedule extends ActualParameterContainer, Impersonatable, ProjectRelative {
    @Nullable
    String getProcedureName();

    @NotNull
    Project getProject();

    @NotNull
    JobPriority getJobPriority();

    void setLastRunTime(@NotNull Date lastRunTime);

    @Nullable
    String getWorkflowName();
}
