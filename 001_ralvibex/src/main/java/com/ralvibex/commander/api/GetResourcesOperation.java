/*
 * Returns every resource the caller is allowed to read, ordered ascending by resource name.
 * perform builds a query for the resource type with a left fetch join on agent and runs it through
 * the query helper with the read privilege. It wraps each returned row in a proxy from the
 * resource factory, and every proxy shares one relations object loaded beforehand. The results
 * iterator is closed by try-with-resources once the copy ends.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Resource;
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
        description = "Retrieve all resources.",
        mode = CrudMode.READ
)
@RestMapping(
        value = "/resources",
        resource = "resource")
public class GetResourcesOperation extends ApiOperationSupport<Arguments, Collection<Resource>> {

    @Lazywired
    private QueryHelper m_queryHelper;

    @Lazywired
    private ResourceFactory m_resourceFactory;

    public GetResourcesOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly=true)
    public void perform(@NotNull OperationContext<Arguments, Collection<Resource>> context) throws InterruptedException {
        super.perform(context);
        // The query is built with the Details view, while the outcome below is set with the Info
        // view.
        QueryBuilder<Resource> qb = m_queryHelper.createQueryBuilder(context, Type.resource, InfosetViews.Details.class);
        // A left join keeps resources that have no agent, and the fetch loads each agent in the
        // same query.
        qb
                .leftFetchJoin("agent", "agent")
                .order(ArgumentName.resourceName, SortOrder.ascending);
        // Relations are preloaded once, before the loop, and the same object is passed to every
        // proxy.
        final Object relations = m_resourceFactory.preloadRelations();
        Collection<Resource> results = new ArrayList<>();
        // Read privilege is passed to runCollectionQuery. The try block closes the iterator even
        // if proxy creation throws partway through.
        try (final ResultsIterator<Resource> resources = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (Resource resource : resources) {
                results.add(m_resourceFactory.createProxy(resource, relations));
            }
        }
        context.setOutcome(new SuccessWithResult<>(results, InfosetViews.Info.class));
    }
}
