/*
 * Serves the read-only listing of artifact repositories. perform builds a repository query through
 * the lazily wired QueryHelper with the Details view, orders it by repository index, runs it with
 * the read privilege and copies each returned row into a list that becomes the success outcome.
 * The base class perform runs first, so whatever it prepares on the context is in place before the
 * query is built.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Repository;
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

/**
 * GetRepositoriesOperation returns all readable artifact repositories, ordered
 * by repository index.
 */
@Api(
        description = "Retrieve all artifact repositories.",
        mode = CrudMode.READ
)
@RestMapping(
        value = "/repositories",
        resource = "repository"
)
public class GetRepositoriesOperation
        extends ApiOperationSupport<Arguments, Collection<Repository>> {
    //~ Instance fields --------------------------------------------------------

    @Lazywired private QueryHelper m_queryHelper;

    //~ Constructors -----------------------------------------------------------

    public GetRepositoriesOperation() {
        // Plain Arguments are enough because the route has no path parameters to bind.
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<Arguments, Collection<Repository>> context)
            throws InterruptedException {
        super.perform(context);

        QueryBuilder<Repository> qb = m_queryHelper.createQueryBuilder(context, Type.repository,
            InfosetViews.Details.class);
        // Ascending index order; for example, repositories with indexes 3, 1 and 2 come back as 1,
        // 2, 3. The ArrayList below keeps that order because it preserves insertion order.
        qb.order(ArgumentName.repositoryIndex, SortOrder.ascending);

        Collection<Repository> result = new ArrayList<>();
        // try-with-resources closes the iterator when the loop ends, even if adding a row throws,
        // so the query results are released in every case.
        try (ResultsIterator<Repository> repositories =
                         m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (Repository repository : repositories) {
                result.add(repository);
            }
        }

        // No view is named here, unlike the single-repository read, which sets the Details view on
        // its outcome.
        context.setOutcome(new SuccessWithResult(result));
    }
}
