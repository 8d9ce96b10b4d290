/*
 * Lists the resources of one environment tier, keeping only those the caller may read. perform
 * runs the base step and loads the tier from the context alone, without building a specifier. It
 * then copies the values of the tier's resource map through a Guava filter. The filter asks the
 * permission aspect about each resource one at a time, so denied resources are silently left out.
 * An empty tier yields an empty list.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return the list of resources in an environment tier.",
        mode = CrudMode.READ
)
@Permission(type = EnvironmentTier.class, privilege = Privilege.read)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}/resources",
        resource = "resource")
public class GetResourcesInEnvironmentTierOperation extends AbstractEnvironmentTierOperation<EnvironmentTierArguments, Collection<Resource>> {

    /**
     * Asked once per resource by the filter in perform.
     */
    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetResourcesInEnvironmentTierOperation() {
        super(EnvironmentTierArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentTierArguments, Collection<Resource>> context)
            throws InterruptedException
    {
        super.perform(context);
        // No specifier is passed here, so the tier is located from what the context already
        // identifies.
        EnvironmentTier tier = (EnvironmentTier) m_entityLocator.loadRequired(context);
        Collection<Resource> candidates = tier.getResources().values();
        // Sized to the candidate count as an upper bound, since filtering only removes entries.
        Collection<Resource> result = new ArrayList<>(candidates.size());

        // Iterables.filter is lazy, so permission is evaluated during this addAll copy, once per
        // resource and in the map's value order.
        Iterables.addAll(
                result,
                Iterables.filter(candidates,
                        new Predicate<Resource>() {
                            @Override
                            public boolean apply(@Nullable Resource input) {
                                // input is passed to the permission check as it is, including a
                                // null value.
                                return m_permissionAspect.evaluate(context, Privilege.read, input).isAllowed();
                            }
                        }));
        context.setOutcome(new SuccessWithResult<>(result));
    }

    /**
     * Only delegates to the base label.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
