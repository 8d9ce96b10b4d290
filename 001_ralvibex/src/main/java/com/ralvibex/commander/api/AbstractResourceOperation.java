package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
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
 * Base of the operations on a resource. Those that change resources hold the "resources" lock
 * while they run, so that host counts and pool members change one request at a time.
 */
abstract class AbstractResourceOperation<A extends Arguments, R> extends EntityCrudSupport<A, R>
        implements LockNameProvider<A, R> {
    static final String RESOURCES_LOCK = "resources";

    @Lazywired
    protected AgentManager m_agentManager;
    @Lazywired
    protected ResourcePoolFactory m_resourcePoolFactory;

    private final boolean m_lockResources;

    protected AbstractResourceOperation(@NotNull Class<A> argumentsClass) {
        this(argumentsClass, true);
    }

    /**
     * @param lockResources whether the operation holds the "resources" lock
     */
    protected AbstractResourceOperation(@NotNull Class<A> argumentsClass, boolean lockResources) {
        super(argumentsClass, Type.resource);
        m_lockResources = lockResources;
    }

    @NotNull
    @Override
    public Collection<String> getLockNames(@NotNull OperationContext<A, R> context) {
        return m_lockResources ? List.of(RESOURCES_LOCK) : List.of();
    }
}
