package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetViews;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of a running job: a command on a resource, or a procedure (the job's root step, a call of
 * a subprocedure) whose steps run in order or, where marked parallel, together. The parameters
 * passed to the procedure it calls are properties of its own sheet, which its steps see.
 */
public interface JobStep extends ProtectedEntity, Named, ProjectRelative, PropertySheetContainer, JobStepContainer,
        BasicJobStepProperties, ActualParameterContainer, EmailNotifierContainer {
    /**
     * The view a step is rendered in by getStep.
     */
    interface GetStep extends InfosetViews.Details {
    }

    /**
     * The procedure step it runs, if any.
     */
    @Nullable
    ProcedureStep getProcedureStep();

    void setProcedureStep(@Nullable ProcedureStep procedureStep);

    /**
     * The process step it runs, if any.
     */
    @Nullable
    ProcessStep getProcessStep();

    void setFinish(@Nullable Date finish);

    /**
     * The procedure the step belongs to.
     */
    @Nullable
    Procedure getProcedure();

    void setProcedure(@Nullable Procedure procedure);

    void setProcedureName(@Nullable String procedureName);

    /**
     * The process it runs, for a step that calls one.
     */
    @Nullable
    Process getProcess();

    @Nullable
    String getProcessName();

    /**
     * The project whose procedure the step belongs to, by which its names are resolved.
     */
    @Nullable
    Project getInvokingProject();

    /**
     * The name of the resource it runs on.
     */
    @Nullable
    String getResourceName();

    /**
     * The resource it was given to run on.
     */
    @Nullable
    String getAssignedResourceName();

    @Nullable
    String getWorkspaceName();

    void setWorkspaceName(@Nullable String workspaceName);

    @Nullable
    String getWorkingDirectory();

    void setWorkingDirectory(@Nullable String workingDirectory);

    @Nullable
    String getLogFileName();

    /**
     * The log of the step's postprocessor, which reads the step's log once its command ends.
     */
    @Nullable
    String getPostLogFileName();

    void setName(@NotNull String name);

    @NotNull
    Job getJob();

    @NotNull
    UUID getJobId();

    @Nullable
    JobStep getParent();

    @Nullable
    UUID getParentId();

    void setSteps(@Nullable List<JobStep> steps);

    int getStepCount();

    @NotNull
    StepType getType();

    boolean isSerial();

    boolean isParallel();

    boolean isAlwaysRun();

    boolean isExternal();

    void setExternal(boolean external);

    /**
     * The property reference that must expand to true before the step starts, or null.
     */
    @Nullable
    String getPrecondition();

    @NotNull
    JobStatus getStatus();

    boolean inCompletedState();

    /**
     * Whether the steps it waits on to start have started or finished as it needs.
     */
    boolean isReadyToStart();

    /**
     * Whether the steps it waits on to finish have finished.
     */
    boolean isReadyToComplete();

    @NotNull
    Set<JobStepDependency> getDependencies();

    void addDependency(@NotNull JobStepDependency dependency);

    @Nullable
    SMState getStateMachineState();

    @Nullable
    AbortStatus getAbortStatus();

    void setAbortedBy(@Nullable String abortedBy);

    void setUserAbort(boolean userAbort);

    @Nullable
    StepErrorCode getErrorCode();

    void setErrorCode(@Nullable StepErrorCode errorCode);

    void setExitCode(@Nullable Integer exitCode);

    void setRunnable(@Nullable Date runnable);

    void setStart(@Nullable Date start);

    void setProgressPercentage(int progressPercentage);

    /**
     * The credentials its command may read, by name.
     */
    @NotNull
    Map<String, EntityReference> getAttachedCredentials();

    void setAttachedCredentials(@NotNull Map<String, EntityReference> credentials);

    /**
     * @param credential the credential the step's work runs as: a stored or a runtime one, or null
     */
    void setImpersonationCredential(@Nullable EntityReference credential);

    @Nullable
    String getOwner();
}
