package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetView;
import com.ralvibex.infoset.InfosetViews;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run of a procedure: its root step holds the steps it runs. A job is "external" when a tool
 * outside the server reports its steps.
 */
public interface Job extends ProtectedEntity, Named, ProjectRelative, PropertySheetContainer, PropertyContainer, JobStepContainer,
        BackgroundDeletable, EmailNotifierContainer {
    /**
     * The view of a job with its steps.
     */
    interface DetailsView extends InfosetViews.Details {
    }

    /**
     * The view of a job with its steps and how far each has come.
     */
    interface ComputedPercentageView extends DetailsView {
    }

    /**
     * The view of a job in a list of jobs.
     */
    interface Jobs extends InfosetView {
    }

    @Nullable
    Procedure getProcedure();

    @Nullable
    Process getProcess();

    /**
     * The application whose process the job runs, if it runs one.
     */
    @Nullable
    Application getApplication();

    @NotNull
    Project getProject();

    @NotNull
    JobStep getRootStep();

    int getStepCount();

    @NotNull
    JobStatus getStatus();

    @Nullable
    JobOutcome getOutcome();

    boolean inCompletedState();

    /**
     * How far the job got: the share of its steps that have completed, 100 once it has.
     */
    long getProgressPercentage();

    boolean isExternal();

    @Nullable
    String getErrorMessage();

    /**
     * The job's directory in its workspaces.
     */
    @NotNull
    String getDirectoryName();

    @Nullable
    String getLaunchedByUser();

    void setLaunchedByUser(@Nullable String launchedByUser);

    void setAbortedBy(@Nullable String abortedBy);

    void setRunAsUser(@Nullable String runAsUser);

    void setCredentialName(@Nullable String credentialName);

    void setJobPriority(@NotNull JobPriority priority);

    void setScheduleFired(boolean scheduleFired);

    @Nullable
    Byte getDeleted();

    @Nullable
    StateMachine getStateMachine();

    void setStateMachine(@Nullable StateMachine stateMachine);

    /**
     * The state of the flow runtime the job runs for, or null.
     */
    @Nullable
    FlowRuntimeState getFlowRuntimeState();

    /**
     * The property of the job's own sheet, or null.
     */
    @Nullable
    Property<?> getProperty(@NotNull String name);
}
