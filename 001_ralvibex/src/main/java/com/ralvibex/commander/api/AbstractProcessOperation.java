package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a process of an application or component, or on the objects in it.
 */
abstract class AbstractProcessOperation<A extends ProcessArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected ProcessFactory m_processFactory;
    @Lazywired
    protected Dao m_dao;

    protected AbstractProcessOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
