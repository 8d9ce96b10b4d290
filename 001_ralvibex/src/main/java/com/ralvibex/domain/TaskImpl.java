/*
 * Persists a task of a pipeline stage or gate in ec_task, and is also the object a run's view
 * fills in. The constructor sets exactly one of gate and stage, and it owns a flow state
 * one-to-one that it links back to this task. Most sub* and environment getters follow one rule: a
 * non-null transient value wins, otherwise the flow state's value is read, and with no flow state
 * the transient value, possibly null, is returned. Stage, project, stage name and pipeline name
 * all come from getStage, so setting a run's stage changes each of them.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task of a stage or gate. What it runs is kept on its flow state; the values a run's view sets
 * (the state of its run, and what the run's state ran) are not stored and show before the flow
 * state's.
 */
@javax.persistence.Entity(name = "Task")
@Table(name = "ec_task")
public class TaskImpl extends AbstractPropertySheetContainer implements Task {
    public static final EntityType TYPE = Type.task;

    /**
     * Never null in the table; getDefaultNotifierName builds the approvers' notifier name from it.
     */
    @Column(nullable = false)
    private String name;
    /**
     * The constructor fills either this or gate, never both; getContainer and getStage read
     * whichever one is set.
     */
    @ManyToOne
    private StageImpl stage;
    @ManyToOne
    private GateImpl gate;
    /**
     * Saved and deleted with the task, and deleted once unlinked; the constructor also tells the
     * flow state its task, so each side points at the other.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = FlowStateImpl.class)
    private FlowState flowState;
    @Lob
    private String description;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private TaskType taskType;
    private boolean enabled = true;
    private boolean skippable;
    /**
     * Approver names joined by commas and kept as one string; getApprovers splits them again on
     * each call.
     */
    private String taskApprovers;
    /**
     * Parameters added by attachParameter are stored in the join table ec_task_attached_parameter;
     * the many-to-many mapping lets other tasks share the same parameter.
     */
    @ManyToMany(targetEntity = FormalParameterImpl.class)
    @JoinTable(name = "ec_task_attached_parameter")
    private List<FormalParameter> attachedParameters = new ArrayList<>();
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_task_attached_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();
    /**
     * Not stored: this is the stage a run's view sets through setStage, and getStage prefers it
     * over the stored stage and gate.
     */
    @Transient
    private Stage runStage;
    /**
     * No field from here on is stored; each sub* and environment value here, when it is not null,
     * is returned in place of the flow state's value.
     */
    @Transient
    private String subproject;
    @Transient
    private String subprocedure;
    @Transient
    private String subprocess;
    @Transient
    private String subapplication;
    @Transient
    private String subsnapshot;
    @Transient
    private String subworkflowDefinition;
    @Transient
    private String subworkflowStartingState;
    @Transient
    private String environmentName;
    @Transient
    private String environmentTemplateName;
    /**
     * Boxed so that null means unset and isDeployerTask falls back to the flow state; once
     * setDeployerTask has been called it is never null again.
     */
    @Transient
    private Boolean deployerTask;
    /**
     * Shown only in the PipelineRun view and null until a run's view sets them; index, progress
     * and waitingOnManual have primitive setters, so once set they cannot be cleared back to null.
     */
    @Transient
    private Integer index;
    @Transient
    private UUID jobId;
    @Transient
    private UUID workflowId;
    @Transient
    private String workflowName;
    @Transient
    private String status;
    @Transient
    private Long progress;
    @Transient
    private Boolean waitingOnManual;
    @Transient
    private Integer applicationCount;

    /**
     * A task as a run's view shows it, when the task itself is gone.
     */
    public TaskImpl() {
    }

    /**
     * A new task of the stage or gate, run by the flow state, which knows its task.
     */
    public TaskImpl(@NotNull TaskContainer container, @NotNull String name, @NotNull FlowState flowState) {
        setId(UUID.randomUUID());
        // A Gate container is cast to GateImpl and any other container to StageImpl, so a
        // container of another class throws ClassCastException here.
        if (container instanceof Gate) {
            gate = (GateImpl) container;
        } else {
            stage = (StageImpl) container;
        }
        this.name = name;
        // The back link set below needs a FlowStateImpl; a flow state of any other FlowState class
        // throws ClassCastException.
        this.flowState = flowState;
        ((FlowStateImpl) flowState).setTask(this);
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    /**
     * The stage of the task, or of its gate.
     */
    @Nullable
    public Stage getStage() {
        // A run-set stage wins, then the stored stage, then the gate's stage. A gate task with no
        // run stage returns gate.getStage(), and a task built by the no-argument constructor with
        // no setStage call returns null.
        return runStage != null ? runStage : stage != null ? stage : gate == null ? null : gate.getStage();
    }

    @Override
    public void setStage(@Nullable Stage stage) {
        // Only changes the transient run stage, which a reload loses; the stored stage and gate
        // stay as they are.
        runStage = stage;
    }

    @Infoset
    @Nullable
    public String getStageName() {
        Stage owner = getStage();
        return owner == null ? null : owner.getName();
    }

    @Infoset
    @Nullable
    public String getPipelineName() {
        Stage owner = getStage();
        // Null when there is no stage or when the stage has no pipeline.
        return owner == null || owner.getPipeline() == null ? null : owner.getPipeline().getName();
    }

    @Infoset
    @Nullable
    public String getProjectName() {
        Project project = getOwningProject();
        return project == null ? null : project.getName();
    }

    @Nullable
    @Override
    public Project getOwningProject() {
        // Follows getStage, so a run-set stage's project wins over the stored one; getProjectName
        // reads its name from here.
        Stage owner = getStage();
        return owner == null ? null : owner.getProject();
    }

    @Nullable
    @Override
    public Gate getGate() {
        return gate;
    }

    @Infoset
    @Nullable
    public GateType getGateType() {
        // Null for a task of a stage rather than of a gate.
        return gate == null ? null : gate.getGateType();
    }

    /**
     * The stage or gate that holds the task.
     */
    @Nullable
    public TaskContainer getContainer() {
        // A gate is returned first; the constructor never sets both.
        return gate != null ? gate : stage;
    }

    @Nullable
    @Override
    public FlowState getFlowState() {
        return flowState;
    }

    @Infoset
    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public TaskType getTaskType() {
        return taskType;
    }

    @Override
    public void setTaskType(@Nullable TaskType taskType) {
        this.taskType = taskType;
    }

    @Infoset
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Infoset
    public boolean isSkippable() {
        return skippable;
    }

    @Override
    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    @Infoset(name = "approver")
    @NotNull
    @Override
    public Collection<String> getApprovers() {
        // Null or empty gives a new empty list. Otherwise the string is split on commas: "a,b"
        // gives [a, b], "a, b" keeps the space in " b", and "a," gives [a] because split drops
        // trailing empty parts. Each call builds a new list, so changing that list leaves the
        // stored string unchanged.
        return taskApprovers == null || taskApprovers.isEmpty() ? new ArrayList<>()
                : Arrays.stream(taskApprovers.split(",")).collect(Collectors.toList());
    }

    @Override
    public void setTaskApprovers(@Nullable String approvers) {
        taskApprovers = approvers;
    }

    @NotNull
    @Override
    public String getDefaultNotifierName() {
        // Derived from the current name, so "deploy" gives "deploy_approvers", and renaming the
        // task changes it.
        return name + "_approvers";
    }

    @Override
    public boolean isAdvancedMode() {
        // False when there is no flow state or when it is not a FlowStateImpl; otherwise the flow
        // state's own setting.
        return flowState instanceof FlowStateImpl && ((FlowStateImpl) flowState).isAdvancedMode();
    }

    @Infoset
    @Override
    public boolean isDeployerTask() {
        // An explicit setDeployerTask value wins even when it is false; otherwise the flow state's
        // value is used, and with no flow state the result is false.
        return deployerTask != null ? deployerTask : flowState != null && flowState.isDeployerTask();
    }

    @Override
    public void setDeployerTask(boolean deployerTask) {
        this.deployerTask = deployerTask;
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        // Null without a flow state; the task keeps no actual parameters of its own.
        return flowState == null ? null : flowState.getActualParameters();
    }

    @Infoset
    @Nullable
    @Override
    public String getSubproject() {
        // For example, a run's view that set "p1" gives "p1"; left null with the flow state's "p2"
        // it gives "p2"; with no flow state it gives null. The sub* getters below follow the same
        // rule.
        return subproject != null || flowState == null ? subproject : flowState.getSubproject();
    }

    @Override
    public void setSubproject(@Nullable String subproject) {
        this.subproject = subproject;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocedure() {
        return subprocedure != null || flowState == null ? subprocedure : flowState.getSubprocedure();
    }

    @Override
    public void setSubprocedure(@Nullable String subprocedure) {
        this.subprocedure = subprocedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocess() {
        return subprocess != null || flowState == null ? subprocess : flowState.getSubprocess();
    }

    @Override
    public void setSubprocess(@Nullable String subprocess) {
        this.subprocess = subprocess;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubapplication() {
        return subapplication != null || flowState == null ? subapplication : flowState.getSubapplication();
    }

    @Override
    public void setSubapplication(@Nullable String subapplication) {
        this.subapplication = subapplication;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubpluginKey() {
        // No transient value can override this one; only the flow state supplies it.
        return flowState == null ? null : flowState.getSubpluginKey();
    }

    @Infoset
    @Nullable
    public String getSnapshotName() {
        // The override comes from setSubsnapshot, and the flow state is read through
        // getSnapshotName.
        return subsnapshot != null || flowState == null ? subsnapshot : flowState.getSnapshotName();
    }

    @Override
    public void setSubsnapshot(@Nullable String snapshotName) {
        subsnapshot = snapshotName;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowDefinition() {
        return subworkflowDefinition != null || flowState == null ? subworkflowDefinition
                : flowState.getSubworkflowDefinition();
    }

    @Override
    public void setSubworkflowDefinition(@Nullable String subworkflowDefinition) {
        this.subworkflowDefinition = subworkflowDefinition;
    }

    @Infoset
    @Nullable
    public String getSubworkflowStartingState() {
        return subworkflowStartingState != null || flowState == null ? subworkflowStartingState
                : flowState.getSubworkflowStartingState();
    }

    @Override
    public void setSubworkflowStartingState(@Nullable String subworkflowStartingState) {
        this.subworkflowStartingState = subworkflowStartingState;
    }

    @Infoset
    @Nullable
    public String getEnvironmentName() {
        // The override is set by setEnvironment, not by a setter named after this getter.
        return environmentName != null || flowState == null ? environmentName : flowState.getEnvironmentName();
    }

    @Override
    public void setEnvironment(@Nullable String environmentName) {
        this.environmentName = environmentName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentTemplateName() {
        return environmentTemplateName != null || flowState == null ? environmentTemplateName
                : flowState.getEnvironmentTemplateName();
    }

    @Override
    public void setEnvironmentTemplateName(@Nullable String environmentTemplateName) {
        this.environmentTemplateName = environmentTemplateName;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // The first attached parameter whose name is equal by equals, or null when none matches.
        return attachedParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void attachParameter(@NotNull FormalParameter parameter) {
        // contains uses equals, so attaching the same parameter twice keeps only one entry.
        if (!attachedParameters.contains(parameter)) {
            attachedParameters.add(parameter);
        }
    }

    @Override
    public boolean detachParameter(@NotNull String name) {
        // Removes every attached parameter with that name, and returns true only if at least one
        // was removed.
        return attachedParameters.removeIf(formal -> formal.getName().equals(name));
    }

    @NotNull
    @Override
    public Collection<PersistentCredential> getAttachedCredentials() {
        // The live mapped list, not a copy; changing it changes the task's attached credentials.
        return attachedCredentials;
    }

    // ~ What a run's view of the task shows --------------------------------------

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public Integer getIndex() {
        // Null until setIndex is called; like the other run-view fields it is not stored, so a
        // reloaded task loses it.
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public UUID getJobId() {
        return jobId;
    }

    @Override
    public void setJobId(@Nullable UUID jobId) {
        this.jobId = jobId;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public UUID getWorkflowId() {
        return workflowId;
    }

    @Override
    public void setWorkflowId(@Nullable UUID workflowId) {
        this.workflowId = workflowId;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public String getWorkflowName() {
        return workflowName;
    }

    @Override
    public void setWorkflowName(@Nullable String workflowName) {
        this.workflowName = workflowName;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(@Nullable String status) {
        this.status = status;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public Long getProgress() {
        return progress;
    }

    @Override
    public void setProgress(long progress) {
        // The primitive is boxed when stored, so after this call getProgress never returns null.
        this.progress = progress;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public Boolean getWaitingOnManual() {
        return waitingOnManual;
    }

    @Override
    public void setWaitingOnManual(boolean waitingOnManual) {
        this.waitingOnManual = waitingOnManual;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public Integer getApplicationCount() {
        return applicationCount;
    }

    @Override
    public void setApplicationCount(@Nullable Integer applicationCount) {
        this.applicationCount = applicationCount;
    }
}
