/*
 * Handles DELETE on an application tier's components path: it finds the tier and the component
 * through the inherited helpers, unlinks the component from the tier, and reports success with no
 * result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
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
 * The caller needs modify privilege on the application tier, not on the component being removed.
 */
@Api(description = "Removes the given component from the given application tier.")
@Permission(type = ApplicationTier.class, privilege = Privilege.modify)
@RestMapping(
    value = "/projects/{projectName}/application/{applicationName}/applicationTiers/{applicationTierName}/components",
    method = HttpMethod.DELETE,
    resource = "component")
public class RemoveComponentFromApplicationTierOperation
    extends AbstractApplicationTierOperation<ComponentApplicationTierArguments, Void> {

    @Lazywired
    private ResourceFactory m_resourceFactory;

    public RemoveComponentFromApplicationTierOperation() {
        super(ComponentApplicationTierArguments.class);
        // UPDATE mode, because the tier is changed rather than deleted.
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<ComponentApplicationTierArguments, Void> context)
        throws InterruptedException {
        super.perform(context);

        final ApplicationTier tier = getTier(context);
        final Component component = getComponent(context);

        // Only the link is dropped; the component itself is not deleted by this call.
        tier.removeComponent(component);
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
