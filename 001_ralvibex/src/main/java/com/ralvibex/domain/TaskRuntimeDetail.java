package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task of a gate as a pipeline's run ran it: its state in the gate's run and, for an approval,
 * where the approval stands.
 */
public class TaskRuntimeDetail {
    /**
     * Where an approval stands.
     */
    public static final class ApprovalStatus {
        @NotNull private final ManualTaskApprovalStatus m_status;

        public ApprovalStatus(@NotNull ManualTaskApprovalStatus status) {
            m_status = status;
        }

        @Infoset
        @NotNull
        public ManualTaskApprovalStatus getStatus() {
            return m_status;
        }
    }

    @NotNull private final FlowRuntimeState m_flowRuntimeState;
    @Nullable private Boolean m_allowCurrentUserToApprove;

    public TaskRuntimeDetail(@NotNull FlowRuntimeState flowRuntimeState) {
        m_flowRuntimeState = flowRuntimeState;
    }

    @NotNull
    public FlowRuntimeState getFlowRuntimeState() {
        return m_flowRuntimeState;
    }

    @Infoset
    @Nullable
    public String getTaskName() {
        return m_flowRuntimeState.getTaskName();
    }

    @Infoset
    @NotNull
    public java.util.UUID getFlowRuntimeStateId() {
        return m_flowRuntimeState.getId();
    }

    @Infoset
    @Nullable
    public JobOutcome getOutcome() {
        return m_flowRuntimeState.getOutcome();
    }

    /**
     * The approval of a task that waits for one: pending while it waits, then approved or
     * rejected as its "action" parameter says; null for other tasks.
     */
    @Infoset
    @Nullable
    public ApprovalStatus getGateTaskApprovalStatus() {
        if (m_flowRuntimeState.getFlowState() == null
                || m_flowRuntimeState.getFlowState().getFlowStateType() != FlowStateType.manual) {
            return null;
        }
        if (m_flowRuntimeState.isActive()) {
            return new ApprovalStatus(ManualTaskApprovalStatus.Pending);
        }
        return new ApprovalStatus(m_flowRuntimeState.getOutcome() == JobOutcome.error
                ? ManualTaskApprovalStatus.Rejected : ManualTaskApprovalStatus.Approved);
    }

    @Infoset
    @Nullable
    public Boolean getAllowCurrentUserToApprove() {
        return m_allowCurrentUserToApprove;
    }

    public void setAllowCurrentUserToApprove(boolean allowCurrentUserToApprove) {
        m_allowCurrentUserToApprove = allowCurrentUserToApprove;
    }
}
