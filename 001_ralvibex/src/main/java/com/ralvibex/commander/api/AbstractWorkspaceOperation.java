/*
 * Ties workspace operations to the workspace entity type for any Arguments type, and gives
 * subclasses a workspace factory that this class itself never assigns.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.WorkspaceFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a workspace.
 */
abstract class AbstractWorkspaceOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected WorkspaceFactory m_workspaceFactory;

    protected AbstractWorkspaceOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.workspace);
    }
}
