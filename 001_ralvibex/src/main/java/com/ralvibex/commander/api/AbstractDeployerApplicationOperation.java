/*
 * Base for deployer operations that work on applications. It adds lazily injected application and
 * deployer factories to the lookups inherited from AbstractDeployerOperation, and its constructor
 * passes the argument class and entity types straight up.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.DeployerFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

abstract class AbstractDeployerApplicationOperation<A extends DeployerContainerArguments, R> extends AbstractDeployerOperation<A, R>
{
    /**
     * The applicationFactory
     */
    @Lazywired
    protected ApplicationFactory m_applicationFactory;

    /**
     * The deployerFactory
     */
    @Lazywired
    protected DeployerFactory m_deployerFactory;

    protected AbstractDeployerApplicationOperation(@NotNull Class<A> argClass, EntityType... types)
    {
        super(argClass, types);
    }
}
