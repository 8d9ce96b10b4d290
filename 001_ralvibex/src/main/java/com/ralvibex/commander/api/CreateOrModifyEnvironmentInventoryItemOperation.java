/*
 * Creates or modifies an environment inventory item for POST and PUT requests; both requests go
 * through the same perform path, with no branch on mode. After the base-class step, perform loads
 * the application, environment and resource, and resolves the component under the named project
 * and application. It also loads the application tier if there is one, then passes all of these to
 * the inventory item factory. It applies the optional description, artifact source and url
 * afterward, and the item becomes the successful result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis(
        {
            @Api(description = "Creates a new environment inventory item.", mode = CrudMode.CREATE),
            @Api(description = "Modifies an existing environment inventory item.", mode = CrudMode.UPDATE)
        }
)
@Permission(privilege = Privilege.modify, type = Environment.class, modes = {CrudMode.CREATE, CrudMode.UPDATE})
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/environments/{environmentName}/inventoryItems", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/environments/{environmentName}/inventoryItems/{applicationName}/{componentName}/{resourceName}", method = HttpMethod.PUT)
})
public class CreateOrModifyEnvironmentInventoryItemOperation
        extends
        AbstractEnvironmentInventoryItemOperation<CreateOrModifyEnvironmentInventoryItemArguments, EnvironmentInventoryItem> {
    public CreateOrModifyEnvironmentInventoryItemOperation() {
        super(CreateOrModifyEnvironmentInventoryItemArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyEnvironmentInventoryItemArguments, EnvironmentInventoryItem> context) throws InterruptedException {
        // The base-class step runs first, before any entity lookup reads the arguments.
        super.perform(context);

        CreateOrModifyEnvironmentInventoryItemArguments args = context.getArguments();

        Application application = m_entityLocator.loadRequired(context, Type.application);
        Environment environment = m_entityLocator.loadRequired(context, Type.environment);
        Resource resource = m_entityLocator.loadRequired(context, Type.resource);

        // The component is looked up through an explicit project, application and component chain
        // built from the arguments, so it is resolved within the named application rather than by
        // type alone.
        EntitySpecifier componentSpecifier = EntitySpecifierBuilder.ofType(Type.project)
                .locator(ArgumentName.projectName).value(args.getProjectName())
                .parentTo()
                .type(Type.application).locator(ArgumentName.application).value(args.getApplicationName())
                .parentTo().type(Type.component).locator(ArgumentName.componentName).value(args.getComponentName())
                .build();
        Component component = m_entityLocator.loadRequired(context, componentSpecifier);

        // Unlike the other lookups, this one may yield null, which is passed straight to the
        // factory as the tier.
        ApplicationTier applicationTier = m_entityLocator.loadOptional(context, Type.applicationTier);
        // Three positional factory arguments are always null here. A missing status becomes
        // JobOutcome.success, so an omitted status is recorded as successful.
        EnvironmentInventoryItem environmentInventoryItem =
                m_environmentInventoryItemFactory.create(environment, application, component, resource,
                                                         null, null, null, applicationTier,
                                                         args.getArtifactName(), args.getArtifactVersion(),
                                                         args.getStatus() == null ? JobOutcome.success : args.getStatus());
        // Description, source and url are written only when given, so a null argument leaves
        // whatever value the factory produced.
        if (args.getDescription() != null) {
            environmentInventoryItem.setDescription(args.getDescription());
        }
        if (args.getArtifactSource() != null) {
            environmentInventoryItem.setArtifactSource(args.getArtifactSource());
        }
        if (args.getArtifactUrl() != null) {
            environmentInventoryItem.setArtifactUrl(args.getArtifactUrl());
        }
        context.setOutcome(new SuccessWithResult(environmentInventoryItem));
    }
}
