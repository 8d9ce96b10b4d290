/*
 * Detaches one named resource from an environment tier, exposed as a DELETE on the tier's resource
 * path and requiring modify privilege on the tier. perform runs the base class step, locates the
 * tier through nested project, environment and tier specifiers, locates the resource by name, then
 * asks the tier factory to drop the link and reports success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration"})
@Api(
        description = "Removes the given resource from the given environment tier."
)
@Permission(
        privilege = Privilege.modify,
        type = EnvironmentTier.class
)
@RestMapping(
        resource = "resource",
        value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}/" +
                "resource/{resourceName}",
        method = HttpMethod.DELETE
)
public class RemoveResourceFromEnvironmentTierOperation extends AbstractEnvironmentTierOperation<RemoveResourceFromEnvironmentTierArguments, Void> {

    //dependencies
    @Lazywired
    private ResourceFactory m_resourceFactory;

    // constructors

    public RemoveResourceFromEnvironmentTierOperation() {
        super(RemoveResourceFromEnvironmentTierArguments.class);
        // Runs in update mode, since it changes the membership of an existing tier.
        setMode(CrudMode.UPDATE);
    }

    // action

    public void perform(
            @NotNull final OperationContext<RemoveResourceFromEnvironmentTierArguments, Void> context)
            throws InterruptedException {
        // Base class work runs before any argument is read or entity is loaded here.
        super.perform(context);

        final RemoveResourceFromEnvironmentTierArguments args = context.getArguments();

        // load up the environment tier
        final EnvironmentTier et = m_entityLocator.load(context,
                Type.environmentTier.specifier(
                        Type.environment.specifier(
                                Type.project.specifier(args.getProjectName()), args.getEnvironmentName()),
                        args.getEnvironmentTierName()));

        // The resource specifier takes only the resource name, with no project scope, unlike the
        // tier specifier above.
        final Resource resource = m_entityLocator.load(context, Type.resource.specifier(args.getResourceName()));

        // These checks run only when the JVM has assertions enabled, so they state an expectation
        // about load rather than guard normal runs.
        assert et != null;
        assert resource != null;


        // The boolean result is not acted on: a false return still ends in the same success
        // outcome below.
        boolean result = m_environmentTierFactory.removeResource(et, resource);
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
        return super.getLabel(context);
    }

}
