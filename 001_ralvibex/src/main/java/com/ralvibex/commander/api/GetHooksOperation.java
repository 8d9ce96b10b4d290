/*
 * Returns the hooks of a required container, keeping only those the caller may read. Arguments
 * must name both a project and a resource template before the base validation runs. The
 * constructor registers the hook type's container types with the CRUD support.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Hook;
import com.ralvibex.domain.HookContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Collections2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get all Hooks associated with an entity.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/resourceTemplates/{resourceTemplateName}/hooks", resource = "hook")
public class GetHooksOperation extends EntityCrudSupport<HooksArguments, Collection<Hook>>
{
    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetHooksOperation()
    {
        super(HooksArguments.class, Type.hook.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<HooksArguments, Collection<Hook>> context) throws InterruptedException
    {
        super.perform(context);

        HookContainer container = m_entityLocator.loadRequired(context);
        // A container with no hook collection yields an empty collection instead of null.
        Collection<Hook> hooks = CollectionUtil.nullToEmpty(container.getHooks());

        // Collections2.filter returns a live view, so the per-hook read check runs when the result
        // is iterated, not here; hooks the caller cannot read are left out.
        context.setOutcome(new SuccessWithResult<>(Collections2.filter(hooks, hook -> m_permissionAspect.evaluate(context, Privilege.read, hook).isAllowed())));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<HooksArguments, Collection<Hook>> context) throws InterruptedException
    {
        HooksArguments hookArguments = context.getArguments();

        // The project name is checked first, so a request missing both names reports only
        // projectName.
        if (hookArguments.getProjectName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.projectName))
                .message("Missing argument 'projectName'")
                .build();
        }
        if (hookArguments.getResourceTemplateName() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.resourceTemplateName))
                .message("Missing argument 'resourceTemplateName'")
                .build();
        }

        // Base validation runs only after both names are present.
        super.validateArguments(context);
    }
}
