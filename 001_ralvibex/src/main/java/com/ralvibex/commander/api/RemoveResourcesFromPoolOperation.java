/*
 * Removes named resources from a resource pool and returns the pool as its result, exposed as a
 * DELETE on the pool's resources path.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"UnusedDeclaration"})
@Api(
        description = "Removes the given resources from the given pool."
)
@Permission(
        privilege = Privilege.modify,
        type = ResourcePool.class 
)
@RestMapping(
        resource = "resource",
        value = "/resourcePools/{resourcePoolName}/resources",
        method = HttpMethod.DELETE
)
public class RemoveResourcesFromPoolOperation extends AbstractResourcePoolOperation<PoolMembershipArguments, ResourcePool> {

    // constructors

    public RemoveResourcesFromPoolOperation() {
        super(PoolMembershipArguments.class);
        setMode(CrudMode.UPDATE);
    }

    // action

    public void perform(
            @NotNull final OperationContext<PoolMembershipArguments, ResourcePool> context)
            throws InterruptedException {
        super.perform(context);

        // The pool is located from the context alone; a missing pool yields null instead of an
        // error, and that null becomes the result below.
        ResourcePool pool = m_entityLocator.loadOptional(context);
        if (pool != null) {
            final PoolMembershipArguments args = context.getArguments();
            // A null name list is treated as empty.
            Collection<String> resourceNames = CollectionUtil.nullToEmpty(args.getResourceNames());
            // The factory returns the pool to report, which replaces the loaded instance.
            pool = m_resourcePoolFactory.removeResourceNames(pool, resourceNames);
        }

        // Success is reported in both cases, carrying either the updated pool or null.
        context.setOutcome(new SuccessWithResult<ResourcePool>(pool));
    }

}
