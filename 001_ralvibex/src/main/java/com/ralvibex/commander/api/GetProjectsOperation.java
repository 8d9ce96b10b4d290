package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Project;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lists all projects the caller can read, sorted by name.
 */
@RestMapping(value = "/projects", resource = "project")
@Api(description = "Retrieve all projects.", mode = CrudMode.READ)
public class GetProjectsOperation extends ApiOperationSupport<Arguments, Collection<Project>> {

    @Lazywired
    private QueryHelper m_queryHelper;

    public GetProjectsOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, Collection<Project>> context) throws InterruptedException {
        super.perform(context);
        // Built with the Details view, which matches the view used for the outcome below.
        QueryBuilder<Project> qb = m_queryHelper.createQueryBuilder(context, Type.project,
                InfosetViews.Details.class);
        // Sorted by name so that repeated calls return the same order.
        qb.order("projectName", SortOrder.ascending);
        Collection<Project> result = new ArrayList<>();
        // The read privilege filter drops projects the caller cannot read. The iterator is closed
        // after everything has been copied into the list.
        try (ResultsIterator<Project> projects = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for(Project project : projects) {
                result.add(project);
            }
        }

        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
