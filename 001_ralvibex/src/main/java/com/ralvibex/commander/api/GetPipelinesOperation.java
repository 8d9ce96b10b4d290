/*
 * Returns every pipeline of one project in a single read-only call. The project is loaded through
 * the entity locator with loadRequired, and then the factory's pipeline iterator is read in full
 * into a list. The list is returned in the Details view, and no paging is applied to it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Project;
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

@Api(description = "Retrieve all pipelines.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/pipelines", resource = "pipeline")
public class GetPipelinesOperation extends EntityCrudSupport<ProjectArguments, Collection<Pipeline>> {
    @Lazywired
    private ProjectFactory m_projectFactory;

    public GetPipelinesOperation() {
        // The pipeline type's containers are passed to the base class together with the argument
        // class, which is the project that perform loads.
        super(ProjectArguments.class, Type.pipeline.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Collection<Pipeline>> context)
            throws InterruptedException {
        super.perform(context);
        Project project = m_entityLocator.loadRequired(context);

        Collection<Pipeline> result = new ArrayList<>();
        // The try-with-resources closes the iterator even if copying fails, and every pipeline is
        // held in memory before the result is set.
        try (ResultsIterator<Pipeline> pipelines = m_projectFactory.findPipelines(context, project)) {
            for (Pipeline pipeline : pipelines) {
                result.add(pipeline);
            }
        }
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
