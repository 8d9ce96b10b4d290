/*
 * Base for hook operations bound to the hook entity type. validateArguments requires a project
 * name and a resource template name before it runs the superclass checks.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.HookFactory;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

abstract class AbstractHookOperation<A extends HookArguments, R> extends EntityCrudSupport<A, R> {

    @Lazywired
    protected HookFactory m_hookFactory;

    protected AbstractHookOperation() {
    }

    protected AbstractHookOperation(@NotNull Class<A> cls) {
        super(cls, Type.hook);
    }

    /**
     * Both required-argument checks run before super.validateArguments. A missing projectName or
     * resourceTemplateName is therefore reported with its own argument location before any
     * inherited check can fail.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException {
        HookArguments hookArguments = context.getArguments();
        if (hookArguments.getProjectName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.projectName))
                    .message("Missing argument 'projectName'").build();
        }

        // When both arguments are missing, only the projectName error is raised, because that
        // check comes first.
        if (hookArguments.getResourceTemplateName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.resourceTemplateName))
                    .message("Missing argument 'resourceTemplateName'").build();
        }
        super.validateArguments(context);
    }
}
