/*
 * Deletes a tier of an environment template, addressed by the project, template and tier names in
 * the REST path. Modify privilege is checked against the EnvironmentTemplate rather than the
 * Project. A missing tier is skipped, and the call still succeeds without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete an environment template tier.
 */
@Api(
    description     = "Deletes an environment template tier.",
    mode            = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = EnvironmentTemplate.class)
@RestMapping(
    value           = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers/{environmentTemplateTierName}",
    method          = HttpMethod.DELETE
)
public class DeleteEnvironmentTemplateTierOperation
    extends AbstractEnvironmentTemplateTierOperation<EnvironmentTemplateTierArguments, Void>
{
    // Public methods

    public DeleteEnvironmentTemplateTierOperation() {
        super(EnvironmentTemplateTierArguments.class);

        // The mode is DELETE, matching the mode in the Api annotation.
        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<EnvironmentTemplateTierArguments, Void> context)
        throws InterruptedException
    {
        super.perform(context);

        // An optional load, so an absent tier makes this request a no-op instead of an error.
        EnvironmentTemplateTier environmentTemplateTier = m_entityLocator.loadOptional(context);
        if (environmentTemplateTier != null) {
            // Removal is done by the environment template tier factory; nothing else is touched
            // here.
            m_environmentTemplateTierFactory.delete(environmentTemplateTier);
        }

        // Success is set whether or not a tier existed, so the caller cannot tell the two cases
        // apart from the outcome.
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Only forwards to the base class, so the label is built there.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
