/*
 * Shared base for user operations: the class-taking constructor registers the user entity type
 * with the CRUD support, and argument validation adds a check that rejects any user name
 * PrincipalType classifies as a project principal, so those internally maintained users cannot be
 * changed through these operations.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

abstract class AbstractUserOperation <A extends UserArguments, R> extends EntityCrudSupport<A, R> {
    /**
     * The no-argument constructor passes neither an argument class nor the user type to the
     * superclass.
     */
    protected AbstractUserOperation() {
    }

    protected AbstractUserOperation(
            @NotNull Class<A> cls) {
        super(cls, Type.user);
    }

    @Lazywired
    protected DirectoryManager m_directoryManager;

    @Lazywired
    protected ProjectFactory m_projectFactory;

    /**
     * Inherited validation runs first, so the principal check sees arguments that already passed
     * the base rules; a rejected name fails with AccessDenied located at the userName argument.
     */
    @Override
    public void validateArguments(
            @NotNull OperationContext<A, R> context)
 throws InterruptedException {

        super.validateArguments(context);

        UserArguments args = context.getArguments();
        String name = args.getUserName();
        if (PrincipalType.isProjectPrincipal(name)) {
            throw EcException.code(ErrorCodes.AccessDenied)
                    .location(context.getArgumentSource(ArgumentName.userName))
                    .message("The '%s' user is internally maintained and cannot be manipulated", name)
                    .build();
        }
    }
}
