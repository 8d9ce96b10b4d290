/*
 * Deletes the tier map that links an application to one environment, requested by a DELETE on the
 * application's tier maps path, and requires modify privilege on the application. After the
 * parent's perform, the application is loaded as a required entity, the tier map is found from it
 * plus the environment name and environment project name in the arguments, and the tier map
 * factory deletes that map.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.TierMap;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection UnusedDeclaration
 */

@Api(description = "Deletes a tier map from an application.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Application.class)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/tierMaps", method = HttpMethod.DELETE)
public class DeleteTierMapOperation extends AbstractTierMapOperation<TierMapArguments, Void> {

    /*------------------------------------------------------------
      * METHODS
      *------------------------------------------------------------*/

    public DeleteTierMapOperation() {
        // Gives the parent the argument interface for this operation.
        super(TierMapArguments.class);
        // Sets delete mode, matching the Api annotation.
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<TierMapArguments, Void> context) throws InterruptedException {
        // The parent's steps run first.
        super.perform(context);

        // Loading the application as required means the tier map lookup always has an application
        // to search under.
        Application application = m_entityLocator.loadRequired(context, Type.application);
        // The environment name is one half of the key that picks the map.
        String environmentName = context.getArguments().getEnvironmentName();
        // The environment's project is read separately, so an environment in another project can
        // be named.
        String environmentProjectName = context.getArguments().getEnvironmentProjectName();
        // Application, environment name and environment project name together select the one map
        // to remove.
        TierMap map = m_tierMapFactory.find(application, environmentName, environmentProjectName);
        // The found map is passed to the factory as is, with no null check here.
        m_tierMapFactory.delete(map);
        // Records success without a result.
        context.setOutcome(new SuccessWithoutResult());
    }
}
