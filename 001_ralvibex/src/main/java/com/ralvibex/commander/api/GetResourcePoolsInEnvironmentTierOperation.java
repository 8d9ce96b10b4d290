/*
 * Lists the resource pools attached to one environment tier and keeps only those the caller may
 * read. The Permission annotation checks read on the tier itself. perform then loads the tier,
 * takes the values of its resource pool map and filters them with a Guava predicate that asks the
 * lazily wired PermissionAspect whether read is allowed on each pool for this context. The
 * surviving pools are copied, in the map's iteration order, into a list that becomes the success
 * outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.ResourcePool;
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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *  Return the list of readable resource pools in an environment tier
 * 
 */
@Api(description = "Return the list of resource pools in an environment tier.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = EnvironmentTier.class)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}/resourcepools", resource = "resourcePool")
public class GetResourcePoolsInEnvironmentTierOperation
        extends AbstractEnvironmentTierOperation<EnvironmentTierArguments, Collection<ResourcePool>> {
    //~ Instance fields --------------------------------------------------------

    @Lazywired
    private PermissionAspect m_permissionAspect;

    //~ Constructors -----------------------------------------------------------

    public GetResourcePoolsInEnvironmentTierOperation() {
        super(EnvironmentTierArguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public void perform(
            @NotNull OperationContext<EnvironmentTierArguments, Collection<ResourcePool>> context)
            throws InterruptedException {
        super.perform(context);
        EnvironmentTier tier = m_entityLocator.loadRequired(context);
        
        // Only the map's values are used; its keys play no part in the result.
        Collection<ResourcePool> candidates = tier.getResourcePools().values();
        // The list is presized to the candidate count, which is the most it can hold because
        // filtering only removes pools. For example, 5 pools with 2 unreadable ones give 3 entries
        // in a list sized for 5.
        Collection<ResourcePool> result = new ArrayList<ResourcePool>(candidates.size());
        // Iterables.filter returns a lazy view, so the predicate runs once per pool while addAll
        // walks it.
        Iterables.addAll(
                result, 
                Iterables.filter(
                        candidates,
                    new Predicate<ResourcePool>()
                    {
                        @Override
                        public boolean apply(ResourcePool input) {
                            // Read is checked on each pool, not only on the tier, so a pool the
                            // caller may not read is dropped even when the tier itself is
                            // readable.
                            return m_permissionAspect.evaluate(context, Privilege.read, input).isAllowed();
                        }
                    }
                )
        );
        
        context.setOutcome(new SuccessWithResult(result));
    }

    @Override
    @NotNull public String getLabel(@NotNull OperationContext context) {
        String retValue = super.getLabel(context);

        return retValue;
    }
}
