/*
 * Deletes one named hook from its container. It loads the container, which must exist, looks up
 * the hook by name, and has the hook factory delete it only if it is found. It reports success
 * either way, so repeating the same delete is not an error.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Hook;
import com.ralvibex.domain.HookContainer;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a hook of its container, with modify on the container; a hook that is not there is
 * nothing to delete.
 */
@Api(description = "Deletes a hook.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = HookContainer.class)
@RestMapping(value = "/projects/{projectName}/resourceTemplates/{resourceTemplateName}/hooks/{hookName}",
        method = HttpMethod.DELETE)
public class DeleteHookOperation extends AbstractHookOperation<HookArguments, Void> {
    public DeleteHookOperation() {
        super(HookArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<HookArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // The container is required while the hook is optional: only a missing container stops the
        // request.
        HookContainer container = m_entityLocator.loadRequiredContainer(context);
        Hook hook = container.getHook(context.getArguments().getHookName());
        if (hook != null) {
            m_hookFactory.delete(container, hook);
        }
        context.setOutcome(new SuccessWithoutResult());
    }
}
