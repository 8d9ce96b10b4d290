/*
 * Ties directory provider operations to their entity type and gives them a directory manager and a
 * directory provider factory; the manager can also be set directly through the public setter
 * below.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.DirectoryProviderFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on one directory provider, named by providerName.
 */
abstract class AbstractDirectoryProviderOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected DirectoryManager m_directoryManager;
    @Lazywired
    protected DirectoryProviderFactory m_directoryProviderFactory;

    protected AbstractDirectoryProviderOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.directoryProvider);
    }

    /**
     * Replaces the current manager, so subclasses use the new one the next time they read the
     * field.
     */
    public void setDirectoryManager(@NotNull DirectoryManager manager) {
        m_directoryManager = manager;
    }
}
