/*
 * Read-only operation that lists every environment template in one project. It runs the base
 * perform, resolves the project from the path arguments through the entity locator, and copies the
 * factory's result iterator into a list. That list becomes a successful outcome rendered with the
 * Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.Project;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve all environment templates in a project.",
        mode = CrudMode.READ
)
@RestMapping(value = "/projects/{projectName}/environmentTemplates", resource = "environmentTemplate")
public class GetEnvironmentTemplatesOperation
        extends EntityCrudSupport<ProjectArguments, Collection<EnvironmentTemplate>> {
    @Lazywired
    private ProjectFactory m_projectFactory;

    public GetEnvironmentTemplatesOperation() {
        // Passes the container types of environment templates to the base class; perform then
        // loads the containing Project from these arguments rather than any template.
        super(ProjectArguments.class, Type.environmentTemplate.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Collection<EnvironmentTemplate>> context)
            throws InterruptedException {
        // Base-class processing runs before anything is loaded.
        super.perform(context);

        Project project = m_entityLocator.loadRequired(context);
        Collection<EnvironmentTemplate> results = new ArrayList<>();
        // Try-with-resources closes the iterator when the block ends, so every template is copied
        // into results first; a project with no templates yields an empty list, still reported as
        // success.
        try (ResultsIterator<EnvironmentTemplate> environmentTemplates =
                     m_projectFactory.findEnvironmentTemplates(context, project)) {
            for (EnvironmentTemplate environmentTemplate : environmentTemplates) {
                results.add(environmentTemplate);
            }
        }

        // The Details view class selects how each template in the list is serialized.
        context.setOutcome(new SuccessWithResult(results, InfosetViews.Details.class));
    }
}
