/*
 * Removes the tier map that links an application to one environment template. The application
 * comes from the REST path. The template name comes from the arguments and is resolved through the
 * inherited getEnvironmentTemplate. The tier map factory then finds the map for that application
 * and template pair and deletes it. Modify privilege on the Application is required.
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
 * Delete an environment template tier map.
 */
@Api(
    description     = "Deletes a environment template tier map from an application.",
    mode            = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Application.class)
@RestMapping(
    value           = "/projects/{projectName}/applications/{applicationName}/environmentTemplateTierMaps",
    method          = HttpMethod.DELETE
)
public class DeleteEnvironmentTemplateTierMapOperation
    extends AbstractEnvironmentTemplateTierMapOperation<EnvironmentTemplateTierMapArguments, Void>
{
    // Public methods

    public DeleteEnvironmentTemplateTierMapOperation() {
        // Uses the shared tier map argument interface; the tier mapping delete passes a
        // subinterface of it that adds a tier name.
        super(EnvironmentTemplateTierMapArguments.class);
        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<EnvironmentTemplateTierMapArguments, Void> context)
        throws InterruptedException
    {
        // The base perform runs before the application, template and map lookups that depend on
        // the context.
        super.perform(context);

        // Get arguments
        EnvironmentTemplateTierMapArguments args = context.getArguments();

        // Load application
        Application application = m_entityLocator.loadRequired(context, Type.application);

        // Load environment template
        EnvironmentTemplate environmentTemplate = getEnvironmentTemplate(context, args.getEnvironmentTemplateName());

        // Load environment template tier map
        EnvironmentTemplateTierMap map =
            m_environmentTemplateTierMapFactory.find(application, environmentTemplate);

        // Delete map
        m_environmentTemplateTierMapFactory.delete(map);

        // Reached only after find and delete return without throwing, so an exception from any
        // lookup leaves this success unset.
        context.setOutcome(new SuccessWithoutResult());
    }
}
