/*
 * Detaches one named resource pool from an environment tier, exposed as a DELETE and requiring
 * modify privilege on the tier. perform runs the base class step, locates the tier through nested
 * project, environment and tier specifiers, locates the pool by name, asks the tier factory to
 * remove the pool link and reports success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * The REST path ends in lowercase resourcepools, which differs in case from the resourcePool
 * resource name.
 */
@SuppressWarnings({"UnusedDeclaration"})
@Api(
        description = "Removes the given resource pool from the given environment tier."
)
@Permission(
        privilege = Privilege.modify,
        type = EnvironmentTier.class
)
@RestMapping(
        resource = "resourcePool",
        value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}/" +
                "resourcepools/{resourcePoolName}",
        method = HttpMethod.DELETE
)
public class RemoveResourcePoolFromEnvironmentTierOperation extends AbstractEnvironmentTierOperation<RemoveResourcePoolFromEnvironmentTierArguments, Void> {

    //dependencies
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;

    // constructors

    public RemoveResourcePoolFromEnvironmentTierOperation() {
        super(RemoveResourcePoolFromEnvironmentTierArguments.class);
        // Runs in update mode, as it changes an existing tier's pool membership.
        setMode(CrudMode.UPDATE);
    }

    // action

    public void perform(
            @NotNull final OperationContext<RemoveResourcePoolFromEnvironmentTierArguments, Void> context)
            throws InterruptedException {
        super.perform(context);

        final RemoveResourcePoolFromEnvironmentTierArguments args = context.getArguments();

        // load up the environment tier
        final EnvironmentTier et = m_entityLocator.load(context,
                Type.environmentTier.specifier(
                        Type.environment.specifier(
                                Type.project.specifier(args.getProjectName()), args.getEnvironmentName()),
                        args.getEnvironmentTierName()));

        // The pool specifier takes only the pool name, so the pool is found without project scope,
        // unlike the tier.
        final ResourcePool resourcePool = m_entityLocator.load(context, Type.resourcePool.specifier(args.getResourcePoolName()));

        // Evaluated only when assertions are enabled in the JVM.
        assert et != null;
        assert resourcePool != null;


        // The boolean from the factory does not change the outcome; false still ends in success.
        boolean result = m_environmentTierFactory.removeResourcePool(et, resourcePool);
        if (result) {
            // debug log here
        }

        // ship it
        context.setOutcome(new SuccessWithoutResult());
    }

    // labels

    /**
     * Describe what the operation does when log level is set to info.
     */
    @NotNull
    public String getLabel(@NotNull final OperationContext context) {
        // Returns the base class label unchanged.
        return super.getLabel(context);
    }

}
