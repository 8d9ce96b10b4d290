/*
 * Returns one inventory item of an environment, identified by application, component and resource
 * names. perform loads the application, environment and resource by type through the entity
 * locator. It loads the component under a specifier that nests it inside its application and
 * project. It then looks up the item by the environment plus the three entity names. A missing
 * item ends the request with a NoSuchEnvironmentInventoryItem error instead of an empty result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve an inventory item", mode = CrudMode.READ)
@Permission(type = Environment.class, privilege = Privilege.read, modes = CrudMode.READ)
@RestMapping(
        value = "/projects/{projectName}/environments/{environmentName}/inventoryItems/{applicationName}/{componentName}/{resourceName}")
public class GetEnvironmentInventoryItemOperation extends AbstractEnvironmentInventoryItemOperation<EnvironmentInventoryItemArguments, EnvironmentInventoryItem> {

    public GetEnvironmentInventoryItemOperation() {
        super(EnvironmentInventoryItemArguments.class);
        this.setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentInventoryItemArguments, EnvironmentInventoryItem> context) throws InterruptedException {
        super.perform(context);
        EnvironmentInventoryItemArguments arguments = context.getArguments();
        Application application = m_entityLocator.loadRequired(context, Type.application);
        Environment environment = m_entityLocator.loadRequired(context, Type.environment);
        Resource resource = m_entityLocator.loadRequired(context, Type.resource);
        // The specifier chain builds the project, then the application within it, then the
        // component within that. For project p, application a and component c, the component is
        // looked up as c under a under p.
        Component component = m_entityLocator.loadRequired(context, Type.component.specifier(Type.application.specifier(Type.project.specifier(arguments.getProjectName()), arguments.getApplicationName()), arguments.getComponentName()));
        // Keys on the names read back from the loaded entities, not on the raw argument strings.
        EnvironmentInventoryItem environmentInventoryItem = m_environmentInventoryItemFactory.findByKeys(environment, application.getName(), resource.getName(), component.getName());
        if (environmentInventoryItem == null) {
            throw EcException.code(ErrorCodes.NoSuchEnvironmentInventoryItem).message("No such inventory item").build();
        }
        context.setOutcome(new SuccessWithResult<>(environmentInventoryItem, InfosetViews.Details.class));
    }

}
