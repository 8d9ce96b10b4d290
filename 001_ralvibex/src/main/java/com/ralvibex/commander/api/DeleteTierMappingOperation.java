/*
 * Removes the mapping of one application tier from the tier map between an application and an
 * environment, reached by a DELETE on the application tier path with the request parameter set to
 * deleteTierMapping, and requires modify privilege on the application. After the parent's perform,
 * the application and environment are loaded as required entities, the tier map is found for that
 * pair, and, only if a map exists, the tier mapping factory removes the named tier's mapping.
 * Success is recorded in both cases.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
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

@Api(description = "Deletes a tier mapping from a tier map.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Application.class)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/applicationTiers/" +
        "{applicationTierName}", method = HttpMethod.DELETE, parameters = "request=deleteTierMapping")
public class DeleteTierMappingOperation extends AbstractTierMapOperation<DeleteTierMappingArguments, Void> {

    /*------------------------------------------------------------
      * METHODS
      *------------------------------------------------------------*/

    public DeleteTierMappingOperation() {
        // Uses the extended argument interface so the tier name is available.
        super(DeleteTierMappingArguments.class);
        // Sets delete mode for this operation.
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<DeleteTierMappingArguments, Void> context)
            throws InterruptedException
    {
        // The parent's steps run before any entity is loaded.
        super.perform(context);

        // The application must exist; it supplies both the map lookup key and the project name
        // used below.
        Application application = m_entityLocator.loadRequired(context, Type.application);
        // The environment is loaded as required as well, here as an entity rather than by name and
        // project.
        Environment environment = m_entityLocator.loadRequired(context, Type.environment);
        // Unlike the tier map delete, this lookup takes the loaded environment object.
        TierMap map = m_tierMapFactory.find(application, environment);
        // Names the tier whose mapping is to be removed.
        String applicationTierName = context.getArguments().getApplicationTierName();
        // With no tier map for this application and environment there is nothing to remove, and
        // the call is skipped without an error.
        if (map != null) {
            // The project name passed is the application's project.
            m_tierMappingFactory.removeMapping(map, applicationTierName, application.getProject().getName());
        }
        // Success is set whether or not a mapping was removed.
        context.setOutcome(new SuccessWithoutResult());
    }
}
