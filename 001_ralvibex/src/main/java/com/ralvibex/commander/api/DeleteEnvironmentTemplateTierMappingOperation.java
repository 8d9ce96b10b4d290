/*
 * Removes one application tier's mapping from the tier map that pairs an application with an
 * environment template. It is served on the application tier's REST path, as a DELETE marked by
 * the request=deleteEnvironmentTemplateTierMapping parameter. perform loads the application,
 * resolves the template from the arguments, and finds the map for that pair. It then asks the tier
 * mapping factory to drop the entry for the given tier name, scoped by the application's project
 * name. Modify privilege on the Application is required.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete an environment template tier mapping.
 */
@Api(
    description     = "Deletes a environment template tier mapping from a environment template tier map.",
    mode            = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Application.class)
@RestMapping(
    value           = "/projects/{projectName}/applications/{applicationName}/applicationTiers/{applicationTierName}",
    method          = HttpMethod.DELETE,
    parameters      = { "request=deleteEnvironmentTemplateTierMapping" }
)
public class DeleteEnvironmentTemplateTierMappingOperation
    extends AbstractEnvironmentTemplateTierMapOperation<DeleteEnvironmentTemplateTierMappingArguments, Void>
{
    // Public methods

    public DeleteEnvironmentTemplateTierMappingOperation() {
        // The argument subinterface adds getApplicationTierName, a required name at position 4
        // whose validation failure uses the InvalidApplicationTierName code.
        super(DeleteEnvironmentTemplateTierMappingArguments.class);
        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<DeleteEnvironmentTemplateTierMappingArguments, Void> context)
        throws InterruptedException
    {
        // The base perform runs first, so the application and template lookups below see whatever
        // state it sets up.
        super.perform(context);

        // Load application
        Application application = m_entityLocator.loadRequired(context, Type.application);

        // Get arguments
        DeleteEnvironmentTemplateTierMappingArguments args = context.getArguments();

        // Load environment template
        EnvironmentTemplate environmentTemplate = getEnvironmentTemplate(context, args.getEnvironmentTemplateName());

        // Load environment template tier map
        EnvironmentTemplateTierMap map = m_environmentTemplateTierMapFactory.find(
            application,
            environmentTemplate
        );

        // Get other arguments
        String applicationTierName = args.getApplicationTierName();

        // If the application has no map for this template, there is nothing to remove and the call
        // still succeeds. Otherwise the removal is keyed by the tier name plus the project name
        // taken from the application.
        if (map != null) {
            // Remove mapping
            m_environmentTemplateTierMappingFactory.removeMapping(
                map,
                applicationTierName,
                application.getProject().getName()
            );
        }

        // Success carries no result, whether or not a mapping was actually removed.
        context.setOutcome(new SuccessWithoutResult());
    }
}
