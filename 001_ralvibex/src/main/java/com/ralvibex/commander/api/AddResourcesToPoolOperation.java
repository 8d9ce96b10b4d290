/*
 * Handles PUT on a resource pool's resources path. Once the base class's perform has run, it asks
 * the pool factory to add the requested resource names to the named pool, and it sets the pool the
 * factory returns as a successful result.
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

import org.jetbrains.annotations.NotNull;

@Api(description = "Adds the given resources to the given pool.")
@Permission(type = ResourcePool.class, privilege = Privilege.modify)
@RestMapping(value = "/resourcePools/{resourcePoolName}/resources", method = HttpMethod.PUT, resource = "resourcePool")
public class AddResourcesToPoolOperation extends AbstractResourcePoolOperation<PoolMembershipArguments, ResourcePool> {
    public AddResourcesToPoolOperation() {
        super(PoolMembershipArguments.class);
        // The operation runs as an update, in line with the modify privilege the class demands on
        // the pool.
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<PoolMembershipArguments, ResourcePool> context) throws
            InterruptedException {
        super.perform(context);
        PoolMembershipArguments args = context.getArguments();
        // The names list passes through nullToEmpty before the factory call, so an absent list
        // reaches the factory as an empty collection rather than null.
        final ResourcePool pool = m_resourcePoolFactory.addResourceNamesAuto(args.getResourcePoolName(),
                CollectionUtil.nullToEmpty(args.getResourceNames()));
        context.setOutcome(new SuccessWithResult<>(pool));
    }
}
