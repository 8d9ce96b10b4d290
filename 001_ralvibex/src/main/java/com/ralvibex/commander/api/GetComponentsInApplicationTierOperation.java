/*
 * Lists the components of one application tier that the caller may read. It loads the tier through
 * the entity locator and filters its component map by a per-component read permission check. Each
 * component that references another is replaced by a clone carrying the reference details. When
 * includeArtifactDetail is set, it copies artifact name and version from the component's artifact
 * properties onto each component. Property references in those values are expanded against the
 * component's actual parameters, and a value that fails to expand is kept as written.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Return the list of components in an application tier.",
    mode        = CrudMode.READ)

@Permission(privilege = Privilege.read, type = ApplicationTier.class)

@RestMapping(
    value    = "/projects/{projectName}/applications/{applicationName}/applicationTiers/{applicationTierName}/components",
    resource = "component")

public class GetComponentsInApplicationTierOperation
    extends AbstractApplicationTierOperation<GetComponentsInApplicationTierArguments, Collection<Component>>
{
    /**
     * Evaluated once per candidate component. A denied component is left out of the list rather
     * than failing the request.
     */
    @Lazywired private PermissionAspect  m_permissionAspect;
    @Lazywired private ComponentFactory  m_componentFactory;
    @Lazywired private StringExpander    m_stringExpander;

    public GetComponentsInApplicationTierOperation()
    {
        super(GetComponentsInApplicationTierArguments.class);

        setMode(CrudMode.READ);
    }

    /**
     * REQUIRED joins a caller's transaction when there is one and otherwise starts a read-only
     * one.
     */
    @Override @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public void perform(
            @NotNull final OperationContext<GetComponentsInApplicationTierArguments, Collection<Component>> context)
            throws InterruptedException
    {
        super.perform(context);

        ApplicationTier tier = m_entityLocator.load(context);

        // Uses load rather than loadRequired, so this assert is the only check here. With
        // assertions disabled, a null tier fails at getComponents on the next line.
        assert tier != null;

        // Iteration order, and so the result order, follows the tier's component map.
        final Collection<Component>                 candidates = tier.getComponents().values();
        // Both lists are sized to the candidate count, which is the upper bound for each.
        final Collection<Component>                 allowed    = new ArrayList<>(candidates.size());
        final Collection<Component>                 result     = new ArrayList<>(candidates.size());

        // Iterables.filter is lazy. addAll drives it, so the permission check runs exactly once
        // per candidate.
        Iterables.addAll(
            allowed,
            Iterables.filter(
                candidates,
                component -> m_permissionAspect.evaluate(context, Privilege.read, component).isAllowed()));

        GetComponentsInApplicationTierArguments args = context.getArguments();
        for (Component component : allowed)
        {
            // The loop variable is reassigned so the artifact step and the result both use the
            // component the factory returns.
            if (component.getRefComponent() != null)
            {
                component = m_componentFactory.createCloneWithComponentReferenceDetails(component, component.getRefComponent());
            }
            if (ConvertUtil.unbox(args.isIncludeArtifactDetail(), false))
            {
                // Map.get yields null for a missing key, and that null is handed to expand
                // unchanged.
                Map<String, String> artifactProperties = m_componentFactory.getComponentArtifactProperties(component);
                component.setArtifactName(expand(context, component, artifactProperties.get("artifactName")));
                component.setArtifactVersion(expand(context, component, artifactProperties.get("artifactVersion")));
            }
            result.add(component);
        }

        context.setOutcome(new SuccessWithResult(result));
    }

    // Expands property references in the value; an unresolvable value is returned unchanged.
    private String expand(@NotNull final OperationContext<GetComponentsInApplicationTierArguments, Collection<Component>> context, Component component, String v) throws InterruptedException
    {
        try
        {
            // The component's actual parameters serve as the property source, so the same
            // reference can resolve differently per component.
            return m_stringExpander.expand(context, component.getActualParameters(), v);
        }
        catch (PropertyException e)
        {
            // Only PropertyException is absorbed, so one bad reference does not fail the whole
            // listing. InterruptedException still propagates.
            return v;
        }
    }

    /*~ ------------------------------------------------------------------------------------------------
        U T I L I T Y    M E T H O D S
    */ //~ Implementation ...............................................................................

    @NotNull @Override @SuppressWarnings("ConstantConditions")
    public String getLabel(
        @NotNull final OperationContext context)
    {
        return super.getLabel(context);
    }
}
