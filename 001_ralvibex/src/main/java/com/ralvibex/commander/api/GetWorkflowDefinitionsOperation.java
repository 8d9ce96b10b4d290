/*
 * Lists every workflow definition of one project for a read-only REST call on the project's
 * workflowDefinitions path. perform runs the inherited step first and then loads the project from
 * the context. It drains the iterator returned by the project factory into a list and stores that
 * list as a successful outcome rendered in the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.WorkflowDefinition;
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
 * Retrieve all workflow definitions in a project.
 *
 */
@Api(
    description = "Retrieve all workflow definitions in a project."
)
@RestMapping(value = "/projects/{projectName}/workflowDefinitions", resource = "workflowDefinition")
public class GetWorkflowDefinitionsOperation extends AbstractProjectOperation<ProjectArguments, Collection<WorkflowDefinition>> {

    public GetWorkflowDefinitionsOperation() {
        super(ProjectArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Collection<WorkflowDefinition>> context) throws InterruptedException {
        super.perform(context);

        Project project = (Project) m_entityLocator.loadRequired(context);
        Collection<WorkflowDefinition> result = new ArrayList<>();

        // try-with-resources closes the iterator even when adding throws. Copying into an
        // ArrayList first leaves the outcome holding a plain list that is still usable after the
        // iterator is closed. A project with no definitions yields an empty list.
        try (ResultsIterator<WorkflowDefinition> workflowDefinitions = m_projectFactory.findWorkflowDefinitions(context, project)) {
            for (WorkflowDefinition workflowDefinition : workflowDefinitions) {
                result.add(workflowDefinition);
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
