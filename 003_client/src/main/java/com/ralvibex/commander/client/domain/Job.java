/*
 * Read-only view of a job run: who launched it, aborted it or runs it; its project, procedure and
 * schedule; timing and wait times; status, outcome, priority and errors; its actual parameters;
 * and its ordered list of JobStep entries. Scalar details are mostly nullable Strings and boxed
 * numbers. The enum-typed getters, the steps list, the combined status, the error code and the
 * actual parameters carry no nullable mark. Start and finish times come back as Strings.
 */
package com.ralvibex.commander.client.domain;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Job extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getAbortedBy();

    public AbortStatus getAbortStatus();

    public PropertySheet getActualParameters();

    @Nullable
    @NonNls
    public String getCallingState();

    public CombinedStatus getCombinedStatus();

    @Nullable
    @NonNls
    public String getCredentialName();

    /**
     * Returned as a nullable Byte rather than a Boolean, so callers work with a number.
     */
    @Nullable
    public Byte getDeleted();

    @Nullable
    @NonNls
    public String getDirectoryName();

    @Nullable
    public Long getElapsedTime();

    public StepErrorCode getErrorCode();

    @Nullable
    @NonNls
    public String getErrorMessage();

    @Nullable
    @NonNls
    public String getFinish();

    @Nullable
    @NonNls
    public String getLaunchedByUser();

    @Nullable
    public Long getLicenseWaitTime();

    @Nullable
    @NonNls
    public String getLiveProcedure();

    @Nullable
    @NonNls
    public String getLiveSchedule();

    public JobOutcome getOutcome();

    public JobPriority getPriority();

    @Nullable
    @NonNls
    public String getProcedureName();

    @Nullable
    @NonNls
    public String getProjectName();

    public Long getPropertySheetId();

    @Nullable
    public Long getResourceWaitTime();

    @Nullable
    @NonNls
    public String getRunAsUser();

    @Nullable
    @NonNls
    public String getScheduleName();

    @Nullable
    @NonNls
    public String getStart();

    public JobStatus getStatus();

    /**
     * Steps come as a List, so their order is kept, unlike CalledProcedure, which uses a
     * Collection.
     */
    public List<JobStep> getSteps();

    @Nullable
    public Long getTotalWaitTime();

    @Nullable
    public Long getWorkspaceWaitTime();
}
