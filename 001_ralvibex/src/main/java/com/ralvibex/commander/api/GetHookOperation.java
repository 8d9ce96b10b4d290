/*
 * Returns one named hook from the hook container addressed by the request and fails with
 * NoSuchHook when the container has none by that name. perform receives a raw context, so the
 * container and the arguments are cast before use. The access check is read on the entity from
 * loadOptional, supplied through getPrivilegeRequest.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Hook;
import com.ralvibex.domain.HookContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Get a hook associated with an entity.", mode = CrudMode.READ)
@RestMapping("/projects/{projectName}/resourceTemplates/{resourceTemplateName}/hooks/{hookName}")
public class GetHookOperation extends AbstractHookOperation
        implements PrivilegeRequestProvider<OperationContext<HookArguments, Hook>>
{
    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetHookOperation()
    {
        super(HookArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException
    {
        super.perform(context);

        // The container must exist; loadRequiredContainer supplies it and the result is cast to
        // HookContainer to reach its hooks.
        HookContainer container = (HookContainer) m_entityLocator.loadRequiredContainer(context);

        Hook hook = container.getHook(((HookArguments) context.getArguments()).getHookName());

        // The error names both the hook and the container, so the caller can tell which container
        // lacked it.
        if (hook == null) {
            throw EcException.code(ErrorCodes.NoSuchHook)
                .message("No such hook '%s' found associated with the container '%s'.",
                    ((HookArguments) context.getArguments()).getHookName(), container.getName())
                .build();
        }

        context.setOutcome(new SuccessWithResult<>(hook));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException
    {
        // Adds no checks of its own; validation is whatever the base operation does.
        super.validateArguments(context);
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<HookArguments, Hook> context) throws InterruptedException
    {
        // Read is requested on whatever loadOptional returns; the check below enforces the
        // non-null return promised by this method's annotation.
        PrivilegeRequest request = PrivilegeRequest.singleton(m_entityLocator.loadOptional(context), Privilege.read);
        if (request == null) {
            throw new IllegalStateException(
                String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetHookOperation", "getPrivilegeRequest"));
        } else {
            return request;
        }
    }
}
