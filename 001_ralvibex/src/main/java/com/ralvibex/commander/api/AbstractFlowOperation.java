/*
 * Pins flow operations to the flow entity type by default and hands the flow and flow-state
 * factories to subclasses.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.FlowStateFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Common part for flow operations
 */
abstract class AbstractFlowOperation<A extends FlowArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected FlowFactory m_flowFactory;

    @Lazywired
    protected FlowStateFactory m_flowStateFactory;

    protected AbstractFlowOperation() {
    }

    /**
     * The single-class form fixes the entity type to flow; the varargs form lets a subclass supply
     * other types.
     */
    protected AbstractFlowOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.flow);
    }

    protected AbstractFlowOperation(@NotNull Class<A> argClass, EntityType... entityTypes) {
        super(argClass, entityTypes);
    }
}
