/*
 * Returns the flows of one project, rendered with the Details view. perform runs the superclass
 * step, loads the project from the arguments, and copies every flow from the factory's
 * ResultsIterator into a list, which becomes the outcome. Unlike the state and transition
 * listings, there is no per-entity id query and no placeholder substitution here.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Flow;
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

@Api(description = "Retrieve all flows in a project.",
        hidden = Hidden.internal, mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/flows", resource = "flow")
public class GetFlowsOperation extends EntityCrudSupport<ProjectArguments, Collection<Flow>> {

    @Lazywired
    private ProjectFactory m_projectFactory;

    public GetFlowsOperation() {
        super(ProjectArguments.class, Type.flow.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(
            @NotNull OperationContext<ProjectArguments, Collection<Flow>> context)
            throws InterruptedException {
        super.perform(context);
        Project project = m_entityLocator.loadRequired(context);
        Collection<Flow> result = new ArrayList<>();
        // try-with-resources closes the iterator even if copying fails. The list is fully built
        // before the outcome is set, so nothing reads from the iterator afterwards.
        try (ResultsIterator<Flow> flows = m_projectFactory.findFlows(context, project)) {
            for (Flow flow : flows) {
                result.add(flow);
            }
        }
        // The Details view is attached to the result here, while the sibling listings pass it to
        // their query builder instead.
        context.setOutcome(new SuccessWithResult<Collection<Flow>>(result, InfosetViews.Details.class));
    }
}
