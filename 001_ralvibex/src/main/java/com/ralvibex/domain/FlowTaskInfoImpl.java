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
public class FlowTaskInfoImpl implements FlowTaskInfo {
    @Id
    private UUID id;
    @Version
    private Long version;
    @ManyToOne(optional = false)
    @JoinColumn(name = "flow_runtime_state_id")
    private FlowRuntimeStateImpl flowRuntimeState;
    @ManyToOne
    @JoinColumn(name = "flow_runtime_id")
    private FlowRuntimeImpl flowRuntime;
    @ManyToOne
    private JobImpl job;
    @ManyToOne
    private WorkflowImpl workflow;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobOutcome outcome;

    protected FlowTaskInfoImpl() {
    }

    public FlowTaskInfoImpl(@NotNull FlowRuntimeState flowRuntimeState) {
        id = UUID.randomUUID();
        this.flowRuntimeState = (FlowRuntimeStateImpl) flowRuntimeState;
    }

    @NotNull
    public FlowRuntimeState getFlowRuntimeState() {
        return flowRuntimeState;
    }

    @Nullable
    @Override
    public FlowRuntime getFlowRuntime() {
        return flowRuntime;
    }

    @Override
    public void setFlowRuntime(@Nullable FlowRuntime flowRuntime) {
        this.flowRuntime = (FlowRuntimeImpl) flowRuntime;
    }

    @Nullable
    @Override
    public Workflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(@Nullable Workflow workflow) {
        this.workflow = (WorkflowImpl) workflow;
    }

    @Nullable
    @Override
    public Job getJob() {
        return job;
    }

    @Override
    public void setJob(@Nullable Job job) {
        this.job = (JobImpl) job;
    }

    @Nullable
    @Override
    public JobOutcome getOutcome() {
        return outcome;
    }

    @Override
    public void setOutcome(@Nullable JobOutcome outcome) {
        this.outcome = outcome;
    }
}
