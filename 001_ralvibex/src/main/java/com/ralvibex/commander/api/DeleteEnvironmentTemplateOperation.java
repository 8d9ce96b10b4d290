/*
 * Deletes a project's environment template named in the REST path, and requires modify privilege
 * on the Project. perform runs the base step, looks the template up optionally, and deletes it
 * through the environment template factory if one is found. It records success either way.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.Project;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete an environment template
 */
@Api(
    description     = "Deletes an environment template.",
    mode            = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(
    value           = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}",
    method          = HttpMethod.DELETE
)
public class DeleteEnvironmentTemplateOperation
    extends AbstractEnvironmentTemplateOperation<EnvironmentTemplateArguments, Void>
{
    // Public methods
    public DeleteEnvironmentTemplateOperation() {
        super(EnvironmentTemplateArguments.class);

        setMode(CrudMode.DELETE);
    }

    /** {@inheritDoc} */
    @Override
    public void perform(@NotNull OperationContext<EnvironmentTemplateArguments, Void> context)
        throws InterruptedException
    {
        super.perform(context);

        // Null here means no template by that name; the delete is skipped without an error.
        EnvironmentTemplate environmentTemplate = m_entityLocator.loadOptional(context);
        if (environmentTemplate != null) {
            // The factory performs the removal; this class holds no state of its own.
            m_environmentTemplateFactory.delete(environmentTemplate);
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Delegates straight to the base class, so the label text is not changed here.
     */
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
