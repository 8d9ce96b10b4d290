/*
 * Operation behind PUT on an application tier's components that adds a component to that tier,
 * needing modify privilege on the tier and running in update mode. perform resolves the tier and
 * component with inherited helpers, refuses if the component already belongs to any application
 * tier, otherwise adds it and records a success outcome with no result. The failed, post and
 * getLabel overrides only delegate to the superclass, the first two carrying the @Analytics
 * annotation on those phases.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Named;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@Analytics
@Api(description = "Adds the given component to the given application tier.")
@Permission(privilege = Privilege.modify, type = ApplicationTier.class)
@RestMapping(
        value = "/projects/{projectName}/applications/{applicationName}/applicationTiers/{applicationTierName}/components",
        method = HttpMethod.PUT,

        resource = "applicationTier")
public class AddComponentToApplicationTierOperation
        extends AbstractApplicationTierOperation<ComponentApplicationTierArguments, Void> {

    @Lazywired
    private ApplicationTierFactory m_applicationTierFactory;

    public AddComponentToApplicationTierOperation() {
        super(ComponentApplicationTierArguments.class);
        // The mode is set right after construction, so the whole operation runs as an update.
        setMode(CrudMode.UPDATE);
    }

    @Override
    @Analytics
    public void failed(
            @NotNull OperationContext<ComponentApplicationTierArguments, Void> context)
 throws InterruptedException {
        super.failed(context);
    }

    @Override
    public void perform(
            @NotNull OperationContext<ComponentApplicationTierArguments, Void> context)
 throws InterruptedException {
        super.perform(context);
        ApplicationTier tier = getTier(context);
        Component component = getComponent(context);
        // The lookup is by component alone, so the check covers every application tier, not just
        // the target. For example, a component already in tier "web" is rejected whether it is
        // being added to "web" again or to "db".
        Collection<ApplicationTier> applicationTiers = m_applicationTierFactory.getApplicationTiersInComponent(component);

        if (! applicationTiers.isEmpty()) {
            // The message lists the names of every tier found, and the error points at the
            // applicationTierName argument.
            throw EcException.code(ErrorCodes.AlreadyAddedToTier)
                    .location(context.getArgumentSource(ArgumentName.applicationTierName))
                    .message("Component %s is already added to tier %s", component.getName(), applicationTiers.stream().map(Named::getName).collect(Collectors.toList()))
                    .build();
        }

        // Reached only when no tier holds the component, so a component is never added to two
        // tiers through this path.
        tier.addComponent(component);

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    @Analytics
    public void post(
            @NotNull OperationContext<ComponentApplicationTierArguments, Void> context)
 throws InterruptedException {
        super.post(context);
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
