package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.domain.Component;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Looks up one component, either at project level or within an application. The caller needs read
 * privilege on the component.
 */
@Api(
    description = "Find a component by name.",
    mode        = CrudMode.READ)

@Permission(privilege = Privilege.read, type = Component.class)

@RestMappings({
    @RestMapping("/projects/{projectName}/components/{componentName}"),

    @RestMapping("/projects/{projectName}/applications/{applicationName}/components/{componentName}")
})

public class GetComponentOperation extends AbstractComponentOperation<GetComponentArguments, Component>
{
    /*~ ------------------------------------------------------------------------------------------------
        I N S T A N C E    D A T A
    */ //~ Instance fields .............................................................................

    @Lazywired ApplicationFactory m_applicationFactory;

    /*~ ------------------------------------------------------------------------------------------------
        C O N S T R U C T O R S
    */ //~ Constructors .................................................................................

    public GetComponentOperation()
    {
        // The combined arguments carry both the project and the application selectors, so one
        // class serves both REST paths.
        super(GetComponentArguments.class);

        setMode(CrudMode.READ);
    }

    /*~ ------------------------------------------------------------------------------------------------
        O P E R A T I O N    S U P P O R T
    */ //~ Operation support ..............................................................................

    @Override @Transactional(readOnly = true)
    public void perform(
        @NotNull final OperationContext<GetComponentArguments, Component> context)
        throws InterruptedException
    {
        super.perform(context);

        Component component = (m_entityLocator.loadRequired(context));

        // A component that refers to another is returned as the clone built with the referenced
        // component's details, so callers see both together. A plain component is returned as
        // loaded.
        if (component.getRefComponent() != null)
        {
            component = m_componentFactory.createCloneWithComponentReferenceDetails(component, component.getRefComponent());
        }

        context.setOutcome(new SuccessWithResult(component));
    }

    /*~ ------------------------------------------------------------------------------------------------
        U T I L I T Y    M E T H O D S
    */ //~ Implementation ...............................................................................

    @NotNull @Override @SuppressWarnings("ConstantConditions")
    public String getLabel(
        @NotNull final OperationContext context)
    {
        // The behaviour is the base class's; this override only adds the @NotNull contract.
        return super.getLabel(context);
    }
}
