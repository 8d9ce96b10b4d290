package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.commander.Type;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationPermissionAspect;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an actual parameter, named within the container that passes it.
 */
abstract class AbstractActualParameterOperation<A extends ActualParameterArguments, R>
        extends AbstractProjectOperation<A, R> {
    @Lazywired
    private OperationPermissionAspect m_permissionAspect;

    protected AbstractActualParameterOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.actualParameter);
    }

    /**
     * The privileges the operation's annotations ask for, for a subclass to add to.
     */
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<A, R> context) throws InterruptedException {
        return m_permissionAspect.getDeclaredPrivilegeRequest(context);
    }
}
