/*
 * Read-only view of one step within a job. It covers what the step runs (command, shell, called
 * procedure or subprocedure) and where it runs (resource, host, workspace, working directory). It
 * also covers the rules it runs under (condition, precondition, error handling, exclusivity,
 * release mode, retries, time limit) and what happened (status, outcome, exit codes, log files,
 * timing and wait times). It points back to its job through a job id and name, not a Job object.
 * Nested calls are reached through getCalledProcedure, whose own steps are JobStep again.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface JobStep extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getAbortedBy();

    public AbortStatus getAbortStatus();

    @Nullable
    @NonNls
    public String getAssignedResourceName();

    public CalledProcedure getCalledProcedure();

    public CombinedStatus getCombinedStatus();

    @Nullable
    @NonNls
    public String getCommand();

    @Nullable
    @NonNls
    public String getCondition();

    @Nullable
    @NonNls
    public String getDelayUntil();

    @Nullable
    public Long getElapsedTime();

    public StepErrorCode getErrorCode();

    public ErrorHandling getErrorHandling();

    @Nullable
    @NonNls
    public String getErrorMessage();

    public ExclusiveMode getExclusiveMode();

    /**
     * Exit codes are boxed Integers that may be null, so a missing code is distinct from zero.
     */
    @Nullable
    public Integer getExitCode();

    @Nullable
    @NonNls
    public String getFinish();

    @Nullable
    @NonNls
    public String getHostName();

    /**
     * The job id is a String here, while Entity.getId returns a Long.
     */
    @Nullable
    @NonNls
    public String getJobId();

    @Nullable
    @NonNls
    public String getJobName();

    @Nullable
    public Long getLicenseWaitTime();

    @Nullable
    @NonNls
    public String getLiveProcedure();

    @Nullable
    @NonNls
    public String getLiveProcedureStep();

    @Nullable
    @NonNls
    public String getLogFileName();

    public JobOutcome getOutcome();

    @Nullable
    public Integer getPostExitCode();

    @Nullable
    @NonNls
    public String getPostLogFileName();

    @Nullable
    @NonNls
    public String getPostProcessor();

    @Nullable
    @NonNls
    public String getPrecondition();

    @Nullable
    @NonNls
    public String getProcedureName();

    @Nullable
    @NonNls
    public String getProjectName();

    public Long getPropertySheetId();

    public ReleaseMode getReleaseMode();

    @Nullable
    @NonNls
    public String getResourceName();

    @Nullable
    public Long getResourceWaitTime();

    @Nullable
    public Integer getRetries();

    @Nullable
    @NonNls
    public String getRunAsUser();

    @Nullable
    @NonNls
    public String getRunnableTime();

    @Nullable
    public Long getRunTime();

    @Nullable
    @NonNls
    public String getShell();

    @Nullable
    @NonNls
    public String getStart();

    public JobStatus getStatus();

    @Nullable
    @NonNls
    public String getSubprocedure();

    @Nullable
    @NonNls
    public String getSubproject();

    /**
     * The time limit is a nullable Long, while getTimeout returns a String.
     */
    @Nullable
    public Long getTimeLimit();

    @Nullable
    @NonNls
    public String getTimeout();

    @Nullable
    public Long getTotalWaitTime();

    @Nullable
    public Long getWaitTime();

    @Nullable
    @NonNls
    public String getWorkingDirectory();

    @Nullable
    @NonNls
    public String getWorkspaceName();

    @Nullable
    public Long getWorkspaceWaitTime();

    /**
     * Each is-flag from here to the end is a nullable Boolean, so a null must be handled before
     * unboxing to avoid a NullPointerException.
     */
    @Nullable
    public Boolean isExclusive();

    @Nullable
    public Boolean isReleaseExclusive();

    @Nullable
    public Boolean isParallel();

    @Nullable
    public Boolean isAlwaysRun();

    @Nullable
    public Boolean isBroadcast();
}
