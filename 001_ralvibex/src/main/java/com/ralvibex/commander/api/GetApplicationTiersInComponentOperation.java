/*
 * Lists the application tiers used by one component, keeping only those the caller may read. The
 * component is resolved through one of two REST paths: directly under a project, or under an
 * application within that project. The tier factory supplies the candidate tiers, and the
 * permission aspect filters them one at a time against the current operation context. The filtered
 * list becomes the successful outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all application tiers that are used by the given component.", mode = CrudMode.READ)
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/components/{componentName}/applicationTiers", resource = "applicationTier"),
        @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/applicationTiers", resource = "applicationTier")
})
public class GetApplicationTiersInComponentOperation
        extends EntityCrudSupport<GetComponentArguments, Collection<ApplicationTier>> {
    // Supplies the unfiltered set of tiers linked to the loaded component.
    @Lazywired
    private ApplicationTierFactory m_applicationTierFactory;

    // Checks the read privilege on each tier; a tier that fails the check is left out without
    // raising an error.
    @Lazywired
    private PermissionAspect m_permissionAspect;

    public GetApplicationTiersInComponentOperation() {
        // Declares component as the only entity type in this operation's container chain.
        super(GetComponentArguments.class, new EntityType[]{Type.component});
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetComponentArguments, Collection<ApplicationTier>> context)
            throws InterruptedException {
        super.perform(context);

        ComponentArguments args = context.getArguments();
        Component component;
        // A missing application name means the component sits directly under the project;
        // otherwise the specifier nests project, then application, then component, matching the
        // second REST mapping.
        if (args.getApplicationName() == null) {
            component = m_entityLocator.load(context,
                    Type.component.specifier(Type.project.specifier(args.getProjectName()), args.getComponentName()));
        } else {
            component = m_entityLocator.load(context, Type.component.specifier(
                    Type.application.specifier(Type.project.specifier(args.getProjectName()), args.getApplicationName()),
                    args.getComponentName()));
        }
        // Only checked when assertions are enabled, so it is not a runtime guard in normal
        // execution.
        assert component != null;
        Collection<ApplicationTier> tiers = m_applicationTierFactory.getApplicationTiersInComponent(component);
        // Sized to the unfiltered count, which is the upper bound after filtering; for example,
        // five tiers with two readable gives a result of size two.
        Collection<ApplicationTier> result = new ArrayList<>(tiers.size());
        Iterables.addAll(result, Iterables.filter(tiers,
                tier -> m_permissionAspect.evaluate(context, Privilege.read, tier).isAllowed()));

        // Sent with no explicit infoset view, unlike the sibling list operations that pass the
        // Details view.
        context.setOutcome(new SuccessWithResult<>(result));
    }

}
