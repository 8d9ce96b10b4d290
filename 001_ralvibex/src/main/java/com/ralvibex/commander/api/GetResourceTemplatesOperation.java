/*
 * Lists every resource template of one project. The constructor passes the resource template
 * type's containers, so the arguments address the containing project. perform runs the base step,
 * loads that project through the entity locator and asks the lazily wired ProjectFactory for the
 * project's templates as a closeable iterator. Each template is copied into a list in iterator
 * order, and the list becomes the success outcome in the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * GetResourceTemplatesOperation returns all resource templates under a Project.
 */
@Api(
        description = "Retrieve all resource templates.",
        mode = CrudMode.READ
)
@RestMapping(
        value = "/projects/{projectName}/resourceTemplates",
        resource = "resourceTemplate"
)
public class GetResourceTemplatesOperation
        extends EntityCrudSupport<ProjectArguments, Collection<ResourceTemplate>> {
    //~ Instance fields --------------------------------------------------------

    @Lazywired private ProjectFactory m_projectFactory;

    //~ Constructors -----------------------------------------------------------

    public GetResourceTemplatesOperation() {
        super(ProjectArguments.class, Type.resourceTemplate.getContainers());
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<ProjectArguments, Collection<ResourceTemplate>> context)
            throws InterruptedException {
        super.perform(context);

        // The project must be loaded first because the factory query below is scoped to it.
        Project project = m_entityLocator.loadRequired(context);

        Collection<ResourceTemplate> results = new ArrayList<>();
        // try-with-resources closes the iterator after the copy, even if adding a template throws.
        try (ResultsIterator<ResourceTemplate> resourceTemplates = m_projectFactory.findResourceTemplates(context,
                project)) {
            for (ResourceTemplate resourceTemplate : resourceTemplates) {
                results.add(resourceTemplate);
            }
        }

        // A project with no templates yields an empty list, which is still reported as a success.
        context.setOutcome(new SuccessWithResult(results, InfosetViews.Details.class));
    }
}
