/*
 * Lists components in one of two ways, depending on whether an application name was given. Without
 * one, it loads the project through the entity locator and asks the project factory for its
 * components. With one, it asks the component factory using the project name, application name and
 * application revision id. Both paths yield a ResultsIterator, which is drained into a list and
 * closed in a finally block. The list is returned with the Details infoset view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Project;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Retrieve all components in a project.",
    mode        = CrudMode.READ)

@RestMappings({
    @RestMapping(  value = "/projects/{projectName}/components",
                 resource = "component"
                ),

    @RestMapping(   value = "/projects/{projectName}/applications/{applicationName}/components",
                 resource = "component"
                )
})

public class GetComponentsOperation
    extends
        EntityCrudSupport<GetComponentsArguments, Collection<Component>>
{
    @Lazywired private           ComponentFactory m_componentFactory;
    @Lazywired private           ProjectFactory   m_projectFactory;
    @Lazywired private           QueryHelper      m_queryHelper;

    /*~ ------------------------------------------------------------------------------------------------
        C O N S T R U C T O R S
    */ //~ Constructors .................................................................................


   public GetComponentsOperation()
    {
        super(GetComponentsArguments.class, Type.component.getContainers());

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull final OperationContext<GetComponentsArguments, Collection<Component>> context)
        throws InterruptedException
    {
        super.perform(context);

        final GetComponentsArguments       args       = context.getArguments();
        final ResultsIterator<Component>   components;

        // A null application name selects the project-wide listing. Any other value limits the
        // listing to that application.
        if (args.getApplicationName() == null)
        {
            final Project                  project = m_entityLocator.loadRequired(context);

            components = m_projectFactory.findComponents(context, project);
        }
        else
        {
            final UUID  revisionId = args.getApplicationEntityRevisionId();

            components = m_componentFactory.findByApplication(args.getProjectName(), args.getApplicationName(), revisionId);
        }

        // The finally block closes the iterator even if draining it or setting the outcome throws.
        try
        {
            Collection<Component>   result = new ArrayList<>();

            // Reads every row into memory before the iterator is closed, so the returned list does
            // not depend on the open iterator.
            Iterables.addAll(result, components);

            context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
        }
        finally
        {
            components.close();
        }
    }
}
