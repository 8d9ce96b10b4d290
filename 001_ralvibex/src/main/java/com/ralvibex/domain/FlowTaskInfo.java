/*
 * Records, for one flow runtime state, what that state started: a job, a process, a workflow or a
 * sub-flow's runtime, plus the job's outcome. The owning state is the only required link, and
 * every other field stays null until its setter runs. The constructor that takes a state chains to
 * the no-arg one, so both paths get a fresh random id.
 */
package com.ralvibex.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a flow runtime state started: the job of its procedure or process, its workflow, or the run
 * of its sub-flow.
 */
@javax.persistence.Entity(name = "FlowTaskInfo")
@Table(name = "ec_flow_run_state_task_info")
public class FlowTaskInfo {
    @Id
    private UUID id;
    @Version
    private Long version;
    /**
     * This is the mandatory link to the state that owns the record, stored in the
     * flow_runtime_state_id column.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "flow_runtime_state_id")
    private FlowRuntimeStateImpl flowRuntimeState;
    /**
     * The runtime of the sub-flow is kept in the flow_runtime_id column and is null unless
     * setFlowRuntime has been called.
     */
    @ManyToOne
    @JoinColumn(name = "flow_runtime_id")
    private FlowRuntimeImpl flowRuntime;
    @ManyToOne
    private JobImpl job;
    @ManyToOne
    private ProcessImpl process;
    @ManyToOne
    private WorkflowImpl workflow;
    /**
     * The outcome is stored by enum constant name in a 16-character column, so a constant whose
     * name is longer than 16 characters would not fit.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobOutcome outcome;

    /**
     * A new record, of the state that {@link FlowRuntimeStateImpl#setFlowTaskInfos} gives it.
     */
    public FlowTaskInfo() {
        id = UUID.randomUUID();
    }

    public FlowTaskInfo(@NotNull FlowRuntimeState flowRuntimeState) {
        this();
        setFlowRuntimeState(flowRuntimeState);
    }

    @NotNull
    public FlowRuntimeState getFlowRuntimeState() {
        return flowRuntimeState;
    }

    public void setFlowRuntimeState(@NotNull FlowRuntimeState flowRuntimeState) {
        // Any FlowRuntimeState that is not a FlowRuntimeStateImpl fails here with a
        // ClassCastException, and the casts in the other setters behave the same way.
        this.flowRuntimeState = (FlowRuntimeStateImpl) flowRuntimeState;
    }

    /**
     * The process whose job the state ran, or null.
     */
    @Nullable
    public Process getProcess() {
        return process;
    }

    public void setProcess(@Nullable Process process) {
        this.process = (ProcessImpl) process;
    }

    @Nullable
    public FlowRuntime getFlowRuntime() {
        return flowRuntime;
    }

    public void setFlowRuntime(@Nullable FlowRuntime flowRuntime) {
        this.flowRuntime = (FlowRuntimeImpl) flowRuntime;
    }

    @Nullable
    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(@Nullable Workflow workflow) {
        this.workflow = (WorkflowImpl) workflow;
    }

    @Nullable
    public Job getJob() {
        return job;
    }

    public void setJob(@Nullable Job job) {
        this.job = (JobImpl) job;
    }

    @Nullable
    public JobOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(@Nullable JobOutcome outcome) {
        this.outcome = outcome;
    }
}
