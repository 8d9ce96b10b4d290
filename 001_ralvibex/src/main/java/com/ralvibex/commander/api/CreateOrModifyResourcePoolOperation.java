/*
 * Creates a new resource pool or updates an existing one, with both modes handled by one perform
 * method. It loads the pool named by the arguments, or builds a new one when none is found. A
 * requested rename is checked against existing names before it is applied. Each remaining optional
 * argument overwrites its field only when supplied, and the resulting pool is returned as the
 * success outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

@Apis({
        @Api(description = "Create a new resource pool.", mode = CrudMode.CREATE),
        @Api(description = "Modify an existing resource pool.", mode = CrudMode.UPDATE)
})
@DslMapping(
        method = "resourcePool", positionalArguments = {"resourcePoolName"}
)
@Permissions(value = {
        @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = SystemObject.class, systemType = "resources"),
        @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = ResourcePool.class)
})
@RestMappings(value = {
        @RestMapping(value = "/resourcePools", method = HttpMethod.POST),
        @RestMapping(value = "/resourcePools/{resourcePoolName}", method = HttpMethod.PUT),
})
public class CreateOrModifyResourcePoolOperation
        extends AbstractResourcePoolOperation<CreateOrModifyResourcePoolArguments, ResourcePool> {

    // Used only to look up whether another resource pool already holds the requested new name.
    @Lazywired private Dao m_dao;

    public CreateOrModifyResourcePoolOperation() {
	super(CreateOrModifyResourcePoolArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyResourcePoolArguments, ResourcePool> context)
            throws InterruptedException {
        super.perform(context);
        CreateOrModifyResourcePoolArguments args = context.getArguments();

        // A null result means no pool with the given name exists, so this run takes the create
        // path and the factory builds a pool from the positional name.
        ResourcePool resourcePool = m_entityLocator.load(context);
        if (resourcePool == null) {
            resourcePool = m_resourcePoolFactory.create(args.getResourcePoolName());
        }

        String newName = args.getNewName();
        // An empty new name is treated the same as an absent one, so no rename happens.
        if (!StringUtil.isEmpty(newName)) {
            // The comparison ignores case, so renaming "Pool1" to "pool1" skips both duplicate
            // checks and still applies the new casing at the setName call below.
            if (!StringUtil.equalsIgnoreCase(resourcePool.getName(), newName)) {
                assert newName != null;
                // A different pool already using the name fails with DuplicateResourcePoolName,
                // reported against the newName argument; the factory check that follows must also
                // pass before the name changes.
                if (m_dao.findEntityByName(Type.resourcePool, newName) != null) {
                    throw
                            EcException.code(ErrorCodes.DuplicateResourcePoolName)
                                    .location(context.getArgumentSource(ArgumentName.newName))
                                    .message("Resource pool '%s' already exists", newName)
                                    .build();
                }
                m_resourcePoolFactory.throwIfResourceExists(newName);
            }
            resourcePool.setName(newName);
        }

        String description = args.getDescription();
        Boolean disabled = args.isResourcePoolDisabled();
        Boolean autoDelete = args.isAutoDelete();
        Collection<String> resourceNames = args.getResourceNames();
        String orderingFilter = args.getOrderingFilter();

        // Each argument is null when omitted, so an update that supplies only a description leaves
        // every other field as it was; the Boolean wrappers keep an explicit false distinct from
        // an omitted value.
        if (orderingFilter != null) {
            resourcePool.setOrderingFilter(orderingFilter);
        }

        if (description != null) {
            resourcePool.setDescription(description);
        }

        if (disabled != null) {
            resourcePool.setDisabled(disabled);
        }

        if (autoDelete != null) {
            resourcePool.setAutoDelete(autoDelete);
        }

        // A non-null collection, even an empty one, is passed to the factory; only null leaves the
        // pool's resource list untouched.
        if (resourceNames != null) {
            m_resourcePoolFactory.setResourceNames(resourcePool, resourceNames);
        }

        context.setOutcome(new SuccessWithResult<ResourcePool>(resourcePool));
    }
}
