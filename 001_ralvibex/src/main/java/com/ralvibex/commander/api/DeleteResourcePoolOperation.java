/*
 * Deletes a resource pool by name over a REST DELETE, with modify privilege on the resources
 * system object declared. The inherited locator loads the pool, the inherited factory deletes it,
 * and the operation reports success with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete a resource pool.
 * @ec.restPath /resourcePools/{resourcePoolName}
 */
@Api(
    description = "Delete a resource pool.",
    mode = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "resources")
@RestMapping(value = "/resourcePools/{resourcePoolName}", method = HttpMethod.DELETE)
public class DeleteResourcePoolOperation extends AbstractResourcePoolOperation<ResourcePoolArguments, Void> {
    public DeleteResourcePoolOperation() {
        super(ResourcePoolArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ResourcePoolArguments, Void> context) throws InterruptedException {
        super.perform(context);

        // No null check separates load from delete, so a missing pool is handled by the locator or
        // the factory.
        m_resourcePoolFactory.delete(m_entityLocator.load(context));

        context.setOutcome(new SuccessWithoutResult());
    }
}
