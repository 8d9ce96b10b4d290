/*
 * A JPA entity recording one state that a flow run entered. One constructor copies a flow state's
 * name, description, sub-target names and task into its own columns. The other fills the same
 * columns from a deployer configuration's application and environment. Later edits to the flow
 * state do not reach the copied values. Callers then set activity, outcome, dates, stage or gate,
 * and the started task infos through setters. getJobId and getSubflowRuntimeId read the job or
 * sub-flow run from the last executed task.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "FlowRuntimeState")
@Table(name = "ec_flow_runtime_state")
public class FlowRuntimeStateImpl extends AbstractEntity implements FlowRuntimeState {
    /**
     * Returned by getEntityType.
     */
    public static final EntityType TYPE = Type.flowRuntimeState;

    /**
     * Copied at construction from the flow state's name or the deployer application's name. No
     * setter changes it afterwards.
     */
    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private FlowRuntimeImpl flowRuntime;
    /**
     * Null for a state built from a deployer configuration, and it can be cleared with
     * setFlowState. The copied columns keep their values when this link changes.
     */
    @ManyToOne
    private FlowStateImpl flowState;
    /**
     * The position the caller passes at construction, stored in the state_index column.
     */
    @Column(name = "state_index")
    private int index;
    private boolean active;
    /**
     * A boxed Boolean, so it can hold null when never set, which is distinct from false.
     */
    private Boolean waitingOnManual;
    /**
     * Stored by enum constant name in a column of at most 16 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobOutcome outcome;
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;
    @Temporal(TemporalType.TIMESTAMP)
    private Date finishDate;
    @ManyToOne
    private TaskImpl task;
    /**
     * Kept apart from task: it is the task's name, or the application name for a deployer state.
     * getTaskName answers without loading task.
     */
    private String taskName;
    @ManyToOne
    private StageImpl stage;
    @ManyToOne
    private GateImpl gate;
    /**
     * Filled only by the two-argument setStage, from the gate it is given; stored by name in at
     * most 8 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 8)
    private GateType gateType;
    @Lob
    private String description;
    private String subproject;
    private String subprocedure;
    private String subprocess;
    private String subapplication;
    private String snapshotName;
    private String environmentName;
    private String environmentTemplateName;
    private String subworkflowDefinition;
    private String subworkflowStartingState;
    private boolean deployerTask;
    /**
     * Owned by the state: with cascade ALL and orphan removal, replacing the sheet through
     * setActualParameters deletes the old one when persisted.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * Usually the last entry handed to setFlowTaskInfos; setLastExecutedTask can also set it
     * directly.
     */
    @ManyToOne
    private FlowTaskInfo lastExecutedTask;
    /**
     * Mapped by FlowTaskInfo's flowRuntimeState field, so an info belongs to this list in the
     * database only once that field points here. setFlowTaskInfos sets it.
     */
    @OneToMany(mappedBy = "flowRuntimeState", cascade = CascadeType.ALL)
    private List<FlowTaskInfo> flowTaskInfos = new ArrayList<>();

    /**
     * No-argument constructor for JPA to instantiate loaded rows.
     */
    protected FlowRuntimeStateImpl() {
    }

    /**
     * The state as the run enters it, with what it runs copied from the flow state.
     */
    public FlowRuntimeStateImpl(@NotNull FlowRuntime flowRuntime, @NotNull FlowState flowState, int index) {
        // The id is a random UUID made here, before the entity is persisted.
        setId(UUID.randomUUID());
        // The casts mean that a FlowRuntime or FlowState implementation other than the Impl
        // classes throws ClassCastException.
        this.flowRuntime = (FlowRuntimeImpl) flowRuntime;
        this.flowState = (FlowStateImpl) flowState;
        this.index = index;
        name = flowState.getName();
        description = flowState.getDescription();
        subproject = flowState.getSubproject();
        subprocedure = flowState.getSubprocedure();
        subprocess = flowState.getSubprocess();
        subapplication = flowState.getSubapplication();
        snapshotName = flowState.getSnapshotName();
        environmentName = flowState.getEnvironmentName();
        environmentTemplateName = flowState.getEnvironmentTemplateName();
        subworkflowDefinition = flowState.getSubworkflowDefinition();
        subworkflowStartingState = flowState.getSubworkflowStartingState();
        deployerTask = flowState.isDeployerTask();
        task = (TaskImpl) flowState.getTask();
        // taskName is null when the flow state runs no pipeline task.
        taskName = task == null ? null : task.getName();
    }

    /**
     * The state of a deployer's run that deploys the application of the configuration by its
     * process on its environment.
     */
    public FlowRuntimeStateImpl(@NotNull FlowRuntime flowRuntime, @NotNull DeployerConfiguration configuration,
                                int index) {
        // In this state, flowState, task, description, subprocedure and the subworkflow fields
        // stay null. name, taskName and subapplication all take the application name.
        setId(UUID.randomUUID());
        this.flowRuntime = (FlowRuntimeImpl) flowRuntime;
        this.index = index;
        DeployerApplication application = configuration.getDeployerApplication();
        name = application.getApplicationName();
        taskName = name;
        deployerTask = true;
        subproject = application.getApplicationProjectName();
        subapplication = name;
        subprocess = application.getProcessName();
        snapshotName = application.getSnapshotName();
        environmentName = configuration.getEnvironmentName();
        environmentTemplateName = configuration.getEnvironmentTemplateName();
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

    @NotNull
    @Override
    public FlowRuntime getFlowRuntime() {
        return flowRuntime;
    }

    @Infoset
    @NotNull
    public String getFlowRuntimeName() {
        // flowRuntime is mapped non-optional, so this dereference assumes the state was built with
        // a run.
        return flowRuntime.getName();
    }

    @Nullable
    @Override
    public FlowState getFlowState() {
        return flowState;
    }

    @Override
    public void setFlowState(@Nullable FlowState flowState) {
        // Only the link changes; the name, sub-target names and task copied at construction stay
        // as they were.
        this.flowState = (FlowStateImpl) flowState;
    }

    @Infoset
    @Override
    public int getIndex() {
        return index;
    }

    @Infoset
    @Override
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Infoset
    @Nullable
    @Override
    public Boolean isWaitingOnManual() {
        return waitingOnManual;
    }

    public void setWaitingOnManual(@Nullable Boolean waitingOnManual) {
        this.waitingOnManual = waitingOnManual;
    }

    @Infoset
    @Nullable
    @Override
    public JobOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(@Nullable JobOutcome outcome) {
        this.outcome = outcome;
    }

    @Infoset
    @Nullable
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(@Nullable Date startDate) {
        this.startDate = startDate;
    }

    @Infoset
    @Nullable
    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(@Nullable Date finishDate) {
        this.finishDate = finishDate;
    }

    @Nullable
    @Override
    public Task getTask() {
        return task;
    }

    @Infoset
    @Nullable
    @Override
    public String getTaskName() {
        return taskName;
    }

    @Nullable
    @Override
    public Stage getStage() {
        return stage;
    }

    @Infoset
    @Nullable
    @Override
    public String getStageName() {
        // Derived from the current stage on each call, unlike taskName, which is a stored copy.
        return stage == null ? null : stage.getName();
    }

    @Nullable
    @Override
    public Gate getGate() {
        return gate;
    }

    @Infoset
    @Nullable
    @Override
    public GateType getGateType() {
        return gateType;
    }

    /**
     * Makes the state the one that runs the stage, or one of its gates, in its pipeline's run.
     */
    public void setStage(@Nullable Stage stage, @Nullable Gate gate) {
        // gate and gateType are set together: a null gate clears both. The one-argument setStage
        // below changes only stage and leaves any earlier gate and gateType in place.
        this.stage = (StageImpl) stage;
        this.gate = (GateImpl) gate;
        gateType = gate == null ? null : gate.getGateType();
    }

    @Override
    public void setStage(@Nullable Stage stage) {
        this.stage = (StageImpl) stage;
    }

    @Infoset
    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubproject() {
        return subproject;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocedure() {
        return subprocedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocess() {
        return subprocess;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubapplication() {
        return subapplication;
    }

    @Infoset
    @Nullable
    @Override
    public String getSnapshotName() {
        return snapshotName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentName() {
        return environmentName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentTemplateName() {
        return environmentTemplateName;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowDefinition() {
        return subworkflowDefinition;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowStartingState() {
        return subworkflowStartingState;
    }

    @Infoset
    @Override
    public boolean isDeployerTask() {
        return deployerTask;
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        return actualParameters;
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        this.actualParameters = actualParameters;
    }

    @Nullable
    @Override
    public StringProperty getActualParameter(@NotNull String name) {
        // Returns null in three cases: there is no sheet, there is no property of that name, or
        // the property is some other Property type than StringProperty.
        Property<?> parameter = actualParameters == null ? null : actualParameters.getProperty(name);
        return parameter instanceof StringProperty ? (StringProperty) parameter : null;
    }

    @Nullable
    @Override
    public FlowTaskInfo getLastExecutedTask() {
        return lastExecutedTask;
    }

    public void setLastExecutedTask(@Nullable FlowTaskInfo lastExecutedTask) {
        this.lastExecutedTask = lastExecutedTask;
    }

    /**
     * Gives the state what it started, in order; the last is its last executed task. They are
     * stored with the state.
     */
    @Override
    public void setFlowTaskInfos(@NotNull List<FlowTaskInfo> flowTaskInfos) {
        // Appends rather than replaces, and does not check for duplicates. Passing [a, b] and then
        // [c] leaves [a, b, c], and each info is pointed back at this state first.
        for (FlowTaskInfo info : flowTaskInfos) {
            info.setFlowRuntimeState(this);
            this.flowTaskInfos.add(info);
        }
        // An empty list leaves lastExecutedTask unchanged. Otherwise the list's last element
        // becomes it, so [a, b] then [c] ends with c.
        lastExecutedTask = flowTaskInfos.isEmpty() ? lastExecutedTask : flowTaskInfos.get(flowTaskInfos.size() - 1);
    }

    @Infoset
    @Nullable
    public java.util.UUID getJobId() {
        // Null when there is no last executed task or it started no job; otherwise that job's id.
        return lastExecutedTask == null || lastExecutedTask.getJob() == null ? null : lastExecutedTask.getJob().getId();
    }

    @Infoset
    @Nullable
    public java.util.UUID getSubflowRuntimeId() {
        // Same pattern as getJobId, but reads the sub-flow run the last executed task started.
        return lastExecutedTask == null || lastExecutedTask.getFlowRuntime() == null ? null
                : lastExecutedTask.getFlowRuntime().getId();
    }
}
