/*
 * Ties artifact repository operations to the repository entity type for any Arguments type, and
 * gives subclasses a repository factory; it extends EntityCrudSupport directly rather than the
 * project base.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.RepositoryFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an artifact repository.
 */
abstract class AbstractRepositoryOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected RepositoryFactory m_repositoryFactory;

    protected AbstractRepositoryOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.repository);
    }
}
