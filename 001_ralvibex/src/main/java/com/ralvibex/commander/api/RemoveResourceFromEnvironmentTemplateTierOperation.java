/*
 * Handles DELETE of a resource from an environment template tier. It resolves the tier through a
 * project, template and tier specifier chain, resolves the resource by name alone, and asks the
 * tier factory to unlink them.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * The caller needs modify privilege on the template tier, not on the resource.
 */
@Api(description = "Removes the given resource from the given environment template tier.")
@Permission(type = EnvironmentTemplateTier.class, privilege = Privilege.modify)
@RestMapping(value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers/{environmentTemplateTierName}/resources/{resourceName}",
    method = HttpMethod.DELETE,
    resource = "resource")
public class RemoveResourceFromEnvironmentTemplateTierOperation
    extends AbstractEnvironmentTemplateTierOperation<RemoveResourceFromEnvironmentTemplateTierArguments, Void> {

    @Lazywired
    private ResourceFactory m_resourceFactory;

    public RemoveResourceFromEnvironmentTemplateTierOperation() {
        super(RemoveResourceFromEnvironmentTemplateTierArguments.class);
        // UPDATE mode, because the tier changes and the resource itself is not deleted.
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull final OperationContext<RemoveResourceFromEnvironmentTemplateTierArguments, Void> context)
            throws InterruptedException {
        super.perform(context);
        RemoveResourceFromEnvironmentTemplateTierArguments args = context.getArguments();
        // The specifiers nest from the outside in: project, then environment template within it,
        // then tier within that template.
        EnvironmentTemplateTier et = m_entityLocator.load(
            context,
            Type.environmentTemplateTier.specifier(
                Type.environmentTemplate.specifier(
                    Type.project.specifier(args.getProjectName()),
                    args.getEnvironmentTemplateName()),
                args.getEnvironmentTemplateTierName()));
        // Resources are addressed by name only, with no project in the specifier.
        Resource resource = m_entityLocator.load(
            context,
            Type.resource.specifier(args.getResourceName()));
        assert et != null;
        assert resource != null;
        // The boolean result has no effect on the outcome: a resource that was not on the tier
        // still yields success.
        if (m_environmentTemplateTierFactory.removeResource(et, resource)) {

        }
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
