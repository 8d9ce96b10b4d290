/*
 * Detaches several resources, named in the arguments, from one environment tier in a single DELETE
 * call, with modify privilege required on the tier. The tier is located once; each name is then
 * loaded and removed on its own, and the operation reports success without a result once the loop
 * ends.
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
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration"})
@Api(
        description = "Removes the given resources from the given environment tier."
)
@Permission(
        privilege = Privilege.modify,
        type = EnvironmentTier.class 
)
@RestMapping(
        resource = "resource",
        value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}/" +
                "resources/{resourceNames}",
        method = HttpMethod.DELETE
)
public class RemoveResourcesFromEnvironmentTierOperation extends AbstractEnvironmentTierOperation<RemoveResourcesFromEnvironmentTierArguments, Void> {

    //dependencies
    @Lazywired
    private ResourceFactory m_resourceFactory;

    // constructors

    public RemoveResourcesFromEnvironmentTierOperation() {
        super(RemoveResourcesFromEnvironmentTierArguments.class);
        setMode(CrudMode.UPDATE);
    }

    // action

    public void perform(
            @NotNull final OperationContext<RemoveResourcesFromEnvironmentTierArguments, Void> context)
            throws InterruptedException {
        // Base class work runs before the tier is loaded.
        super.perform(context);

        final RemoveResourcesFromEnvironmentTierArguments args = context.getArguments();

        // load up the environment tier
        final EnvironmentTier et = m_entityLocator.load(context,
                Type.environmentTier.specifier(
                        Type.environment.specifier(
                                Type.project.specifier(args.getProjectName()), args.getEnvironmentName()),
                        args.getEnvironmentTierName()));


        assert et != null;

        // A null name list becomes empty, so the loop does nothing and the call still succeeds.
        // Each name gets its own load and remove call, so a duplicate name is processed twice.
        for (String resourceName : CollectionUtil.nullToEmpty(args.getResourceNames())) {
            // Each resource is located by name alone, outside any project scope.
            final Resource resource = m_entityLocator.load(context, Type.resource.specifier(resourceName));

            assert resource != null;

            // The return value is ignored, so a resource that was not in the tier does not stop
            // the remaining names.
            boolean result = m_environmentTierFactory.removeResource(et, resource);
            if (result) {
                // debug log here
            }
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
