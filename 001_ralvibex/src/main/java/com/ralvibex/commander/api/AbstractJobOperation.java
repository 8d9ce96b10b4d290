package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on one job, named by its id or name.
 */
public abstract class AbstractJobOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    protected AbstractJobOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.job);
    }
}
