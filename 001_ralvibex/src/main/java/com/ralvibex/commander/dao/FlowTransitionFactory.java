package com.ralvibex.commander.dao;

import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.FlowTransitionImpl;
import com.ralvibex.domain.TransitionDirection;
import com.ralvibex.errors.EcException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes and deletes the transitions of flow states, and keeps the chain of transitions by which
 * the states of a stage's (or gate's) flow run one after another.
 */
public class FlowTransitionFactory {
    /**
     * A new transition of the state to the target.
     *
     * @throws EcException DuplicateFlowTransitionName when the state has a transition of the name
     */
    @NotNull
    public FlowTransition create(@NotNull FlowState from, @NotNull FlowState to, @NotNull String name) {
        if (from.getFlowTransitions().stream().anyMatch(transition -> transition.getName().equals(name))) {
            throw EcException.code(FlowTransitionImpl.TYPE.getDuplicateCode())
                    .message("Flow transition '%s' already exists in flow state '%s'", name, from.getName()).build();
        }
        FlowTransition transition = new FlowTransitionImpl(from, to, name);
        from.getFlowTransitions().add(transition);
        from.propagateTracked(transition);
        return transition;
    }

    /**
     * A transition that is not stored, standing for one the caller may not read.
     */
    @NotNull
    public FlowTransition createTransient() {
        return new FlowTransitionImpl(null, null, "");
    }

    public void delete(@NotNull FlowTransition flowTransition) {
        flowTransition.getFlowState().getFlowTransitions().remove(flowTransition);
    }

    /**
     * Puts the target in the chain of states right after the source (AFTER), or the source right
     * before the target (BEFORE): the state moved leaves its place, its predecessor going on to its
     * successor, and the states around its new place lead to it and from it.
     */
    public void createOrModifyFlowTransition(@NotNull FlowState source, @NotNull FlowState target,
                                             @NotNull TransitionDirection direction) {
        FlowState moved = direction == TransitionDirection.AFTER ? target : source;
        FlowState predecessor = predecessor(moved);
        FlowState successor = successor(moved);
        unlink(predecessor, moved);
        unlink(moved, successor);
        if (predecessor != null && successor != null) {
            link(predecessor, successor);
        }
        if (direction == TransitionDirection.AFTER) {
            FlowState next = successor(source);
            unlink(source, next);
            link(source, target);
            if (next != null) {
                link(target, next);
            }
        } else {
            FlowState previous = predecessor(target);
            unlink(previous, target);
            if (previous != null) {
                link(previous, source);
            }
            link(source, target);
        }
    }

    @Nullable
    private static FlowState successor(@Nullable FlowState state) {
        return state == null || state.getFlowTransitions().isEmpty() ? null
                : state.getFlowTransitions().get(0).getTargetFlowState();
    }

    @Nullable
    private static FlowState predecessor(@NotNull FlowState state) {
        for (FlowState other : state.getFlow().getFlowStates()) {
            if (other != state && successor(other) == state) {
                return other;
            }
        }
        return null;
    }

    private static void unlink(@Nullable FlowState from, @Nullable FlowState to) {
        if (from != null && to != null) {
            from.getFlowTransitions().removeIf(transition -> transition.getTargetFlowState() == to);
        }
    }

    private void link(@NotNull FlowState from, @NotNull FlowState to) {
        String name = from.getName() + "_to_" + to.getName();
        List<FlowTransition> transitions = new ArrayList<>(from.getFlowTransitions());
        from.getFlowTransitions().clear();
        from.getFlowTransitions().add(new FlowTransitionImpl(from, to, name));
        from.getFlowTransitions().addAll(transitions);
    }

}
