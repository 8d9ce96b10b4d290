/*
 * Picks the kind of tear-down from which of the resource, pool and environment arguments are
 * present.
 */
package com.ralvibex.commander.api;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;

import org.jetbrains.annotations.NotNull;

// Figure out what to tear down. Must be one of resource, pool, or environment
enum TearDownMode {
    ENVIRONMENT,
    POOL,
    RESOURCE;

    /**
     * Returns a mode only when exactly one of the three names is non-null: a resource name alone
     * gives RESOURCE, while a resource name together with an environment name, or none of the
     * three, fails with InvalidArgument located at the request's source argument. The project name
     * is not checked here.
     */
    static TearDownMode getMode(@NotNull OperationContext<TearDownArguments, ?> context) {
        final TearDownArguments args = context.getArguments();
        if (args.getResourceName() != null &&
                args.getResourcePoolName() == null &&
                args.getEnvironmentName() == null) {
            return RESOURCE;
        }
        else if (args.getResourceName() == null &&
                args.getResourcePoolName() != null &&
                args.getEnvironmentName() == null) {
            return POOL;
        }
        else if (args.getResourceName() == null &&
                args.getResourcePoolName() == null &&
                args.getEnvironmentName() != null) {
            return ENVIRONMENT;
        }

        throw EcException.code(ErrorCodes.InvalidArgument)
                .location(context.getArgumentSource(ArgumentName.source))
                .message("%s or %s or %s with %s must be specified",
                        ArgumentName.resourceName, ArgumentName.resourcePoolName, ArgumentName.environmentName,
                        ArgumentName.projectName)
                .build();
    }
}
