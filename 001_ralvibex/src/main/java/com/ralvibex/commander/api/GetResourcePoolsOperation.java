/*
 * Serves the read-only listing of all resource pools. perform builds a resource pool query through
 * the lazily wired QueryHelper, orders it by pool name, runs it with the read privilege and copies
 * each returned pool into a list. That list becomes the success outcome. The base class perform
 * runs first, before the query is built.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.ResourcePool;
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
 * GetResourcePoolsOperation returns all readable resource pools, ordered by
 * name.
 */
@Api(
        description = "Retrieve all resource pools.",
        mode = CrudMode.READ
)
@RestMapping(
        value = "/resourcePools",
        resource = "resourcePool"
)
public class GetResourcePoolsOperation
        extends ApiOperationSupport<Arguments, Collection<ResourcePool>> {
    //~ Instance fields --------------------------------------------------------

    @Lazywired private QueryHelper m_queryHelper;

    //~ Constructors -----------------------------------------------------------

    public GetResourcePoolsOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<Arguments, Collection<ResourcePool>> context)
            throws InterruptedException {
        super.perform(context);

        QueryBuilder<ResourcePool> qb = m_queryHelper.createQueryBuilder(context, Type.resourcePool, 
                InfosetViews.Details.class);
        // Ascending name order; for example, pools named "b" and "a" come back as "a", "b", and
        // the ArrayList keeps that order.
        qb.order(ArgumentName.resourcePoolName, SortOrder.ascending);
        
        Collection<ResourcePool> pools = new ArrayList<ResourcePool>();
        
        // try-with-resources closes the results iterator once the loop ends, even if adding a pool
        // throws.
        try (ResultsIterator<ResourcePool> objList = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (ResourcePool resourcePool : objList) {
                pools.add(resourcePool);
            }
        }

        // The query was built with the Details view, but the outcome is rendered with the Info
        // view.
        context.setOutcome(new SuccessWithResult(pools, InfosetViews.Info.class));
    }
}
