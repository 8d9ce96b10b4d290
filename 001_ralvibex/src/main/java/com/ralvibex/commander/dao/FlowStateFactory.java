package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateImpl;
import com.ralvibex.domain.FlowStateType;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.FlowTransitionImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

/**
 * Makes, renames and deletes the states of flows.
 */
public class FlowStateFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new state, last of the flow's, not stored yet.
     */
    @NotNull
    public FlowState create(@NotNull Flow flow, @NotNull FlowStateType flowStateType, @NotNull String name) {
        FlowState flowState = new FlowStateImpl(flow, flowStateType, name);
        flow.getFlowStates().add(flowState);
        flow.propagateTracked(flowState);
        return flowState;
    }

    /**
     * A state that is not stored, standing for one the caller may not read.
     */
    @NotNull
    public FlowState createTransient() {
        return new FlowStateImpl(null, FlowStateType.task, "");
    }

    /**
     * @throws EcException DuplicateFlowStateName when the flow has a state of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull FlowState flowState, @NotNull String newName) {
        FlowState other = flowState.getFlow().getFlowState(newName);
        if (other != null && other != flowState) {
            throw EcException.code(FlowStateImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Flow state '%s' already exists in flow '%s'", newName, flowState.getFlow().getName())
                    .build();
        }
        flowState.setName(newName);
    }

    /**
     * Deletes the state with the transitions that leave it and those that lead to it.
     */
    public void delete(@NotNull FlowState flowState) {
        for (Object incoming : m_dao.criteria(FlowTransitionImpl.class)
                .add(Restrictions.eq("targetFlowState", flowState)).list()) {
            FlowTransition transition = (FlowTransition) incoming;
            transition.getFlowState().getFlowTransitions().remove(transition);
        }
        flowState.getFlow().getFlowStates().remove(flowState);
    }
}
