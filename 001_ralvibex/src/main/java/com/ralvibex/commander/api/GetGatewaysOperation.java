/*
 * Answers a read request for the full list of gateways. After the base operation's step it builds
 * a gateway query in the details view, sorts it by gateway name ascending, runs it under the read
 * privilege and copies every returned row into a list that becomes the success result. Both query
 * calls go through the lazily injected query helper with the same context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Gateway;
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

@Api(description = "Retrieve all gateways.", mode = CrudMode.READ)
@RestMapping(value = "/gateways", resource = "gateway")
public class GetGatewaysOperation extends ApiOperationSupport<Arguments, Collection<Gateway>>
{
    @Lazywired
    private QueryHelper m_queryHelper;

    public GetGatewaysOperation()
    {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<Arguments, Collection<Gateway>> context) throws InterruptedException
    {
        // The base operation's step runs first; the query is only built once it returns normally.
        super.perform(context);

        // The query is built for the gateway type with the Details view, so the returned gateways
        // carry that view's fields.
        QueryBuilder<Gateway> qb = m_queryHelper.createQueryBuilder(context, Type.gateway, InfosetViews.Details.class);
        qb.order(ArgumentName.gatewayName, SortOrder.ascending);

        Collection<Gateway> result = new ArrayList<>();

        // The iterator is closed by try-with-resources when the loop ends or throws, so rows are
        // copied into a list that stays valid after it closes.
        try (ResultsIterator<Gateway> gateways = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (Gateway gateway : gateways) {
                result.add(gateway);
            }
        }

        context.setOutcome(new SuccessWithResult<>(result));
    }
}
