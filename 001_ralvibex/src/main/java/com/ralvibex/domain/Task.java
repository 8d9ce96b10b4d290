package com.ralvibex.domain;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task of a pipeline stage, or of one of its gates. What it runs is kept on the flow state that
 * runs it; a run's view of a task also carries the state of its job, workflow or approval.
 */
public interface Task extends ParameterAttachable, ProjectRelative, Credentiable, Named, Described {
    /**
     * The flow state that runs the task, or null.
     */
    @Nullable
    FlowState getFlowState();

    /**
     * The credentials attached to the task, which the job it runs may read; null for none.
     */
    @Nullable
    Collection<PersistentCredential> getAttachedCredentials();

    void setName(@NotNull String name);

    @Nullable
    String getDescription();

    @Nullable
    Gate getGate();

    void setStage(@Nullable Stage stage);

    @Nullable
    TaskType getTaskType();

    void setTaskType(@Nullable TaskType taskType);

    void setEnabled(boolean enabled);

    void setSkippable(boolean skippable);

    boolean isAdvancedMode();

    boolean isDeployerTask();

    void setDeployerTask(boolean deployerTask);

    /**
     * The approvers of a manual or gate task, by name, users and groups alike.
     */
    @NotNull
    Collection<String> getApprovers();

    /**
     * Sets the approvers, joined by commas.
     */
    void setTaskApprovers(@Nullable String approvers);

    /**
     * The name of the notifier that tells the approvers of a manual or gate task.
     */
    @NotNull
    String getDefaultNotifierName();

    @Nullable
    PropertySheet getActualParameters();

    @Nullable
    Property<?> getProperty(@NotNull String name);

    @Nullable
    String getSubproject();

    void setSubproject(@Nullable String subproject);

    @Nullable
    String getSubprocedure();

    void setSubprocedure(@Nullable String subprocedure);

    @Nullable
    String getSubprocess();

    void setSubprocess(@Nullable String subprocess);

    @Nullable
    String getSubapplication();

    void setSubapplication(@Nullable String subapplication);

    @Nullable
    String getSubpluginKey();

    @Nullable
    String getSubworkflowDefinition();

    void setSubworkflowDefinition(@Nullable String subworkflowDefinition);

    void setSubworkflowStartingState(@Nullable String subworkflowStartingState);

    void setSubsnapshot(@Nullable String snapshotName);

    @Nullable
    String getEnvironmentTemplateName();

    void setEnvironmentTemplateName(@Nullable String environmentTemplateName);

    void setEnvironment(@Nullable String environmentName);

    boolean isTransient();

    // ~ What a run's view of the task shows --------------------------------------

    void setIndex(int index);

    void setJobId(@Nullable UUID jobId);

    void setWorkflowId(@Nullable UUID workflowId);

    void setWorkflowName(@Nullable String workflowName);

    void setStatus(@Nullable String status);

    void setProgress(long progress);

    void setWaitingOnManual(boolean waitingOnManual);

    void setApplicationCount(@Nullable Integer applicationCount);
}
