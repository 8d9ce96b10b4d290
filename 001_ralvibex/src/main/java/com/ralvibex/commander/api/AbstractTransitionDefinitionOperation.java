package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.TransitionDefinitionFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the transition definitions of state definitions; the
 * transition definition is the default entity type.
 */
abstract class AbstractTransitionDefinitionOperation<A extends TransitionDefinitionArguments, R>
        extends AbstractStateDefinitionOperation<A, R> {
    @Lazywired
    protected TransitionDefinitionFactory m_transitionDefinitionFactory;

    protected AbstractTransitionDefinitionOperation() {
    }

    protected AbstractTransitionDefinitionOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.transitionDefinition);
    }

    protected AbstractTransitionDefinitionOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
