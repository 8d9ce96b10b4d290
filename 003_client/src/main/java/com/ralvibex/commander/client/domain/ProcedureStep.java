/*
 * Read-only definition of one procedure step. It covers what the step runs (command, shell,
 * subprocedure in a subproject), where it runs (resource, workspace, working directory) and when
 * (condition, precondition, time limit). It also covers how it behaves: error handling,
 * exclusivity, release mode, and parallel, always-run and broadcast flags. The ErrorHandling,
 * ExclusiveMode, ReleaseMode and TimeLimitUnits getters carry no @Nullable, while the strings and
 * boxed Booleans may be null.
 */
package com.ralvibex.commander.client.domain;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ProcedureStep
        extends Audited, Entity, Named {
    /**
     * Attached credential and parameter names both come as Sets, so duplicate names collapse to
     * one entry.
     */
    public Set<String> getAttachedCredentials();

    public Set<String> getAttachedParameters();

    public @NonNls @Nullable String getCommand();

    public @NonNls @Nullable String getCondition();

    public @NonNls @Nullable String getDescription();

    public ErrorHandling getErrorHandling();

    public ExclusiveMode getExclusiveMode();

    public @NonNls @Nullable String getImpersonationCredentialPath();

    public @NonNls @Nullable String getLogFileName();

    public @NonNls @Nullable String getPostLogFileName();

    public @NonNls @Nullable String getPostProcessor();

    public @NonNls @Nullable String getPrecondition();

    public @NonNls @Nullable String getProcedureName();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    /**
     * ReleaseMode is none, release or releaseToJob.
     */
    public ReleaseMode getReleaseMode();

    public @NonNls @Nullable String getResourceName();

    public @NonNls @Nullable String getShell();

    public @NonNls @Nullable String getSubprocedure();

    public @NonNls @Nullable String getSubproject();

    /**
     * The time limit is a string, not a number; read it together with getTimeLimitUnits(), whose
     * constants are hours, minutes and seconds.
     */
    public @NonNls @Nullable String getTimeLimit();

    public TimeLimitUnits getTimeLimitUnits();

    public @NonNls @Nullable String getWorkingDirectory();

    public @NonNls @Nullable String getWorkspaceName();

    /**
     * Each of these flags is a boxed Boolean that may be null, so unboxing needs a null check.
     */
    public @Nullable Boolean isExclusive();

    public @Nullable Boolean isReleaseExclusive();

    public @Nullable Boolean isParallel();

    public @Nullable Boolean isAlwaysRun();

    public @Nullable Boolean isBroadcast();

}
