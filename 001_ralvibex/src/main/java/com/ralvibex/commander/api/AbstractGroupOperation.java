/*
 * Ties group operations, whose arguments must extend GroupArguments, to the group entity type, and
 * gives subclasses a group factory from the general dao package.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on one group, named by groupName.
 */
abstract class AbstractGroupOperation<A extends GroupArguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected GroupFactory m_groupFactory;

    protected AbstractGroupOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.group);
    }
}
