/*
 * Creates or updates an environment template tier through a single perform method. It looks up the
 * tier from the context, and if none is found it builds a new one under the environment template,
 * which it loads as required. It then applies an optional rename and description and returns the
 * tier as the success result. The annotations map create to POST on the tiers collection and
 * update to PUT on a named tier. Creating needs modify privilege on the parent template, and
 * updating needs it on the tier itself.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.infoset.InfosetViews;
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

@Apis(
        {
                @Api(
                        description = "Create a new environment template tier.",
                        mode = CrudMode.CREATE
                ),
                @Api(
                        description = "Modify an environment template tier.",
                        mode = CrudMode.UPDATE
                )
        }
)
@Permissions(
        {
                @Permission(
                        modes = CrudMode.CREATE,
                        privilege = Privilege.modify,
                        type = EnvironmentTemplate.class),
                @Permission(
                        modes = CrudMode.UPDATE,
                        privilege = Privilege.modify,
                        type = EnvironmentTemplateTier.class)
        }
)
@DslMapping(
        method = "environmentTemplateTier",
        positionalArguments = "environmentTemplateTierName")
@RestMappings(
        {
                @RestMapping(
                        method = HttpMethod.POST,
                        value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers"
                ),
                @RestMapping(
                        method = HttpMethod.PUT,
                        value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers/{environmentTemplateTierName}"
                )
        }
)
public class CreateOrModifyEnvironmentTemplateTierOperation
        extends
        AbstractEnvironmentTemplateTierOperation<CreateOrModifyEnvironmentTemplateTierArguments, EnvironmentTemplateTier> {

    @Override
    public void perform(@NotNull
                        final OperationContext<CreateOrModifyEnvironmentTemplateTierArguments, EnvironmentTemplateTier> context)
            throws InterruptedException {

        // The base class step runs before the lookup, so its work is done before anything is
        // loaded or changed here.
        super.perform(context);

        EnvironmentTemplateTier environmentTemplateTier = m_entityLocator.load(context);
        CreateOrModifyEnvironmentTemplateTierArguments args = context.getArguments();

        // A null result from load selects the create path; an existing tier skips creation and is
        // changed in place by the steps below.
        if (environmentTemplateTier == null) {
            EnvironmentTemplate environmentTemplate = m_entityLocator.loadRequired(context, Type.environmentTemplate);
            environmentTemplateTier =
                    m_environmentTemplateTierFactory.create(environmentTemplate, args.getEnvironmentTemplateTierName());
        }

        String newName = args.getNewName();

        // StringUtil.isEmpty skips both null and an empty string, so an empty newName means "do
        // not rename" rather than renaming to "".
        if (!StringUtil.isEmpty(newName)) {
            m_environmentTemplateTierFactory.rename(context, environmentTemplateTier, newName);
        }

        String description = args.getDescription();
        // Only null is skipped, so an empty string is stored and replaces any existing
        // description, while an omitted description leaves it unchanged.
        if (null != description) {
            environmentTemplateTier.setDescription(description);
        }

        // The result names the InfosetViews.Details view, which the environment tier operation
        // does not pass.
        context.setOutcome(new SuccessWithResult(environmentTemplateTier, InfosetViews.Details.class));
    }

    // Hands the arguments interface to the base class.
    public CreateOrModifyEnvironmentTemplateTierOperation() {
        super(CreateOrModifyEnvironmentTemplateTierArguments.class);
    }

}
