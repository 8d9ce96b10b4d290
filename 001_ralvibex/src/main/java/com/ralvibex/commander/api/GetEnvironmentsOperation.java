/*
 * Read-only operation that lists every environment in a project. It runs the base perform, loads
 * the project named in the path, and collects the factory's iterator of environments into a list.
 * That list is reported as a successful result rendered with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Environment;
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
        description = "Retrieve all environments in a project.",
        mode = CrudMode.READ
)
@RestMapping(value = "/projects/{projectName}/environments", resource = "environment")
public class GetEnvironmentsOperation extends EntityCrudSupport<ProjectArguments, Collection<Environment>> {
    @Lazywired
    private ProjectFactory m_projectFactory;

    public GetEnvironmentsOperation() {
        // Passes the container types of environments, so the ProjectArguments resolve to the
        // Project loaded in perform.
        super(ProjectArguments.class, Type.environment.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Collection<Environment>> context)
            throws InterruptedException {
        super.perform(context);

        Project project = m_entityLocator.loadRequired(context);
        Collection<Environment> results = new ArrayList<>();
        // Try-with-resources closes the iterator after the loop, so results must be filled inside
        // the block; no environments means an empty, successful list.
        try (ResultsIterator<Environment> environments = m_projectFactory.findEnvironments(context, project)) {
            for (Environment environment : environments) {
                results.add(environment);
            }
        }

        // The Details view class decides how the environments are serialized.
        context.setOutcome(new SuccessWithResult(results, InfosetViews.Details.class));
    }
}
