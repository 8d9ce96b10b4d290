/*
 * Lists every zone, ordered by name, for a read-only call on the zones path. perform builds a
 * zone-type query through the query helper, sorts it by zone name ascending and runs it with the
 * read privilege. The zone factory wraps each returned zone in a proxy, and all proxies share one
 * preloaded relations object. The list of proxies becomes the outcome in the Info view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Zone;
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
    description = "Retrieve all zones.",
    mode = CrudMode.READ
)
@RestMapping(value = "/zones", resource = "zone")
public class GetZonesOperation
    extends ApiOperationSupport<Arguments, Collection<Zone>> {

    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private ZoneFactory m_zoneFactory;

    public GetZonesOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<Arguments, Collection<Zone>> context)
        throws InterruptedException {
        super.perform(context);

        QueryBuilder<Zone> qb =
            m_queryHelper.createQueryBuilder(context, Type.zone, InfosetViews.Details.class);
        qb.order(ArgumentName.zoneName, SortOrder.ascending);

        // This object is built once before the loop and passed to every createProxy call, so every
        // proxy in the list shares it. For ten zones it is obtained once, not ten times.
        Object relations = m_zoneFactory.preloadRelations();
        Collection<Zone> result = new ArrayList<>();
        try (ResultsIterator<Zone> zones =
                 m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (Zone zone : zones) {
                result.add(m_zoneFactory.createProxy(zone, relations));
            }
        }
        // The query asked for the Details view, but the outcome is rendered in the Info view.
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Info.class));
    }
}
