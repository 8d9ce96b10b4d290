package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.core.LockNameProvider;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a resource pool. Those that change pools hold the "resources" lock
 * while they run, as the resource operations do.
 */
abstract class AbstractResourcePoolOperation<A extends Arguments, R> extends EntityCrudSupport<A, R>
        implements LockNameProvider<A, R> {
    @Lazywired
    protected ResourcePoolFactory m_resourcePoolFactory;

    private final boolean m_lockResources;

    protected AbstractResourcePoolOperation(@NotNull Class<A> argumentsClass) {
        this(argumentsClass, true);
    }

    /**
     * @param lockResources whether the operation holds the "resources" lock
     */
    protected AbstractResourcePoolOperation(@NotNull Class<A> argumentsClass, boolean lockResources) {
        super(argumentsClass, Type.resourcePool);
        m_lockResources = lockResources;
    }

    @NotNull
    @Override
    public Collection<String> getLockNames(@NotNull OperationContext<A, R> context) {
        return m_lockResources ? List.of(AbstractResourceOperation.RESOURCES_LOCK) : List.of();
    }
}
