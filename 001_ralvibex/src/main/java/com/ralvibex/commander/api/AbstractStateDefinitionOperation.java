package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.StateDefinitionFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the state definitions of workflow definitions; the state
 * definition is the default entity type.
 */
abstract class AbstractStateDefinitionOperation<A extends StateDefinitionArguments, R>
        extends AbstractWorkflowDefinitionOperation<A, R> {
    @Lazywired
    protected StateDefinitionFactory m_stateDefinitionFactory;

    protected AbstractStateDefinitionOperation() {
    }

    protected AbstractStateDefinitionOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.stateDefinition);
    }

    protected AbstractStateDefinitionOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
