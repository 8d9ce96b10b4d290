/*
 * Returns the inventory of one application in one environment, grouped per component according to
 * the API description. perform loads the environment and the application separately by type from
 * the same request arguments. It then hands the environment and the application's name to the
 * environment factory. The factory's collection becomes the outcome, rendered with the Details
 * view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentInventory;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a per-component grouped list of inventory items", mode = CrudMode.READ)
@Permission(type = Environment.class, privilege = Privilege.read)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}/applications/{applicationName}", resource = "environmentInventoryItem")
public class GetEnvironmentInventoryOperation extends EntityCrudSupport<EnvironmentInventoryArguments, Collection<EnvironmentInventory>> {

    /**
     * Performs the grouped inventory query.
     */
    @Lazywired
    private EnvironmentFactory m_environmentFactory;
    @Lazywired
    private ApplicationFactory m_applicationFactory;

    public GetEnvironmentInventoryOperation() {
        super(EnvironmentInventoryArguments.class);
        this.setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentInventoryArguments, Collection<EnvironmentInventory>> context) throws InterruptedException {
        super.perform(context);
        // Passing a type picks which entity the locator resolves, since these arguments name both
        // an environment and an application.
        Environment environment = m_entityLocator.loadRequired(context, Type.environment);
        Application application = m_entityLocator.loadRequired(context, Type.application);
        // The factory receives the loaded environment but only the application's name, read from
        // the loaded application.
        Collection<EnvironmentInventory> result = m_environmentFactory.findEnvironmentInventory(environment, application.getName());
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.Details.class));
    }

}
