package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a component of a project or of an application.
 */
abstract class AbstractComponentOperation<A extends ComponentArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected ComponentFactory m_componentFactory;

    protected AbstractComponentOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.component);
    }
}
