/*
 * Deletes the inventory item that ties an application, component and resource together within an
 * environment, addressed by the five names in the REST path. perform requires all four entities to
 * exist, then finds the item by the environment object plus the application, resource and
 * component names. If that lookup returns nothing, the request still succeeds. The Permission
 * annotation demands modify privilege on the Environment in DELETE mode.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete an environment inventory item
 */
@Api(
    description = "Delete an inventory item",
    mode        = CrudMode.DELETE
)
@Permission(
    modes       = { CrudMode.DELETE },
    privilege   = Privilege.modify,
    type        = Environment.class
)
@RestMapping(
    value       = "/projects/{projectName}/environments/{environmentName}/inventoryItems/{applicationName}/{componentName}/{resourceName}",
    method      = HttpMethod.DELETE
)
public class DeleteEnvironmentInventoryItemOperation
    extends AbstractEnvironmentInventoryItemOperation<EnvironmentInventoryItemArguments, Void>
{
    // Public methods

    public DeleteEnvironmentInventoryItemOperation() {
        super(EnvironmentInventoryItemArguments.class);

        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<EnvironmentInventoryItemArguments, Void> context)
        throws InterruptedException
    {
        super.perform(context);

        // Load required parameters
        Application application = m_entityLocator.loadRequired(context, Type.application);
        // Each loadRequired call names the Type to resolve, because the path carries several
        // entity names at once.
        Environment environment = m_entityLocator.loadRequired(context, Type.environment);
        Resource resource = m_entityLocator.loadRequired(context, Type.resource);
        Component component = m_entityLocator.loadRequired(context, Type.component);

        // findByKeys takes names rather than entities, in the order application, resource,
        // component, which differs from the URL's application/component/resource order.
        EnvironmentInventoryItem item = m_environmentInventoryItemFactory.findByKeys(
            environment,
            application.getName(),
            resource.getName(),
            component.getName()
        );

        // A null item means there is no such inventory entry; the delete is skipped and success is
        // still reported.
        if (item != null) {
            m_environmentInventoryItemFactory.delete(item);
        }

        context.setOutcome(new SuccessWithoutResult());
    }
}
