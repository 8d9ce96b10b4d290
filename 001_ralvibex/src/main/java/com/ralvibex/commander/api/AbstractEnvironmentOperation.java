package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an environment, the default entity type.
 */
abstract class AbstractEnvironmentOperation<A extends EnvironmentArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected EnvironmentFactory m_environmentFactory;

    protected AbstractEnvironmentOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.environment);
    }
}
