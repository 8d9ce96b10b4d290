package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentInventoryItemFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the inventory items of an environment, which the arguments name by
 * their application, component and resource.
 */
abstract class AbstractEnvironmentInventoryItemOperation<A extends EnvironmentInventoryItemArguments, R>
        extends EntityCrudSupport<A, R> {
    @Lazywired
    protected EnvironmentInventoryItemFactory m_environmentInventoryItemFactory;

    protected AbstractEnvironmentInventoryItemOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.environment);
    }
}
