/*
 * Lists all workspaces, sorted by name, for a read-only call on the workspaces path. There is no
 * parent entity here, so perform builds a query for the workspace type through the lazily wired
 * query helper. It orders the query by workspace name ascending and runs it as a collection query
 * with the read privilege. The rows are copied into a list, which is set as the success outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Workspace;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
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

@Api(
    description = "Retrieve all workspaces.",
    mode = CrudMode.READ
)
@RestMapping(value = "/workspaces", resource = "workspace")
public class GetWorkspacesOperation
    extends ApiOperationSupport<Arguments, Collection<Workspace>> {

    @Lazywired
    private QueryHelper m_queryHelper;

    public GetWorkspacesOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<Arguments, Collection<Workspace>> context)
        throws InterruptedException {
        super.perform(context);

        QueryBuilder<Workspace> qb =
            m_queryHelper.createQueryBuilder(context, Type.workspace,
                InfosetViews.Details.class);
        // Sorting by workspace name ascending fixes the order of the returned list, so a workspace
        // named alpha comes before one named beta.
        qb.order(ArgumentName.workspaceName, SortOrder.ascending);

        Collection<Workspace> result = new ArrayList<>();
        try (ResultsIterator<Workspace> workspaces =
                 m_queryHelper
                     .runCollectionQuery(context, qb, Privilege.read)) {
            for (Workspace workspace : workspaces) {
                result.add(workspace);
            }
        }
        // Unlike the single-workspace lookup, the Details view is named only when the query is
        // built, not on the outcome.
        context.setOutcome(new SuccessWithResult(result));
    }
}
