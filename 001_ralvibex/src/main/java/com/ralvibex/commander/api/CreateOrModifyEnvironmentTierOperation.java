/*
 * Creates or updates an environment tier inside an environment, in the same way as the template
 * tier operation. perform looks up the tier from the context and, if it is absent, creates it
 * under the environment, which it loads as required. It then applies an optional rename and
 * description. The class and its failed and post overrides carry @Analytics. Those two overrides
 * only call the base class. The DSL mapping lists resource as a child block. Create needs modify
 * privilege on the environment, and update needs it on the tier.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Analytics
@Apis(
        {
                @Api(
                        description = "Create a new environment tier.",
                        mode = CrudMode.CREATE
                ),
                @Api(
                        description = "Modify an environment tier.",
                        mode = CrudMode.UPDATE
                )
        }
)
@Permissions(
        {
                @Permission(
                        modes = CrudMode.CREATE,
                        privilege = Privilege.modify,
                        type = Environment.class),
                @Permission(
                        modes = CrudMode.UPDATE,
                        privilege = Privilege.modify,
                        type = EnvironmentTier.class)
        }
)
@DslMapping(
        method = "environmentTier",
        positionalArguments = {"environmentTierName"},
        children = "resource")
@RestMappings(
        {
                @RestMapping(
                        method = HttpMethod.POST,
                        value = "/projects/{projectName}/environments/{environmentName}/environmentTiers"
                ),
                @RestMapping(
                        method = HttpMethod.PUT,
                        value = "/projects/{projectName}/environments/{environmentName}/environmentTiers/{environmentTierName}"
                )
        }
)
public class CreateOrModifyEnvironmentTierOperation
        extends AbstractEnvironmentTierOperation<CreateOrModifyEnvironmentTierArguments, EnvironmentTier> {

    public CreateOrModifyEnvironmentTierOperation() {
        super(CreateOrModifyEnvironmentTierArguments.class);
    }

    // This override only delegates to the base class; it exists so the method itself carries the
    // @Analytics annotation.
    @Override
    @Analytics
    public void failed(@NotNull final OperationContext<CreateOrModifyEnvironmentTierArguments, EnvironmentTier> context)
            throws InterruptedException {
        super.failed(context);
    }

    @Override
    public void perform(@NotNull
                        final OperationContext<CreateOrModifyEnvironmentTierArguments, EnvironmentTier> context)
            throws InterruptedException {

        // The base step runs first, before the tier is loaded.
        super.perform(context);

        EnvironmentTier environmentTier = m_entityLocator.load(context);
        CreateOrModifyEnvironmentTierArguments args = context.getArguments();

        // A null result means the tier does not exist yet; the environment is then loaded with
        // loadRequired and the tier is created under the name from the arguments.
        if (environmentTier == null) {
            Environment environment = m_entityLocator.loadRequired(context, Type.environment);
            environmentTier = m_environmentTierFactory.create(environment, args.getEnvironmentTierName());
        }

        String newName = args.getNewName();
        // Renaming happens only for a non-null, non-empty newName; the rename goes through the
        // factory with the context, not through a setter.
        if (!StringUtil.isEmpty(newName)) {
            m_environmentTierFactory.rename(context, environmentTier, newName);
        }

        String description = args.getDescription();
        // The null check alone lets an empty string clear the description, while null leaves it as
        // it is.
        if (null != description) {
            environmentTier.setDescription(description);
        }

        // No view class is given, unlike the template tier result.
        context.setOutcome(new SuccessWithResult(environmentTier));
    }

    // This override only delegates to the base class and carries @Analytics on post.
    @Override
    @Analytics
    public void post(@NotNull final OperationContext<CreateOrModifyEnvironmentTierArguments, EnvironmentTier> context)
            throws InterruptedException {
        super.post(context);
    }
}
