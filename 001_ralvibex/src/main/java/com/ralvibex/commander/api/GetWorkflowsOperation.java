/*
 * Lists every workflow of one project for a read-only REST call on the project's workflows path.
 * perform runs the inherited step, loads the project and copies each workflow from the project
 * factory's iterator into a list. That list becomes the outcome in the Details view. Unlike the
 * single-workflow lookup, this class carries no permission annotation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Workflow;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Retrieve all workflows in a project.
 *
 */
@Api(
    description = "Retrieve all workflows in a project.",
    mode = CrudMode.READ
)
@RestMapping(value = "/projects/{projectName}/workflows", resource = "workflow")
public class GetWorkflowsOperation extends AbstractProjectOperation<ProjectArguments, Collection<Workflow>> {

    public GetWorkflowsOperation() {
        super(ProjectArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Collection<Workflow>> context) throws InterruptedException {
        super.perform(context);

        Project project = (Project) m_entityLocator.loadRequired(context);
        Collection<Workflow> result = new ArrayList<>();

        // try-with-resources closes the iterator once the loop ends or throws, so only the copied
        // list outlives it. A project with no workflows gives an empty list.
        try (ResultsIterator<Workflow> workflows = m_projectFactory.findWorkflows(context, project)) {
            for (Workflow workflow : workflows) {
                result.add(workflow);
            }
        }
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
