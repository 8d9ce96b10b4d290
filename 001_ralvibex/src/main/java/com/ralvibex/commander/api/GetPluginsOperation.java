/*
 * Lists every installed plugin for a read request at /plugins. perform runs the base-class steps,
 * then has the lazily injected query helper build a plugin query with the Details view and a fixed
 * sort order. The query runs with read privilege. Its rows are copied from the results iterator
 * into a list, and that list becomes the outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Plugin;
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

@Api(description = "Retrieve all installed plugins.", mode = CrudMode.READ)
@RestMapping(value = "/plugins", resource = "plugin")
public class GetPluginsOperation extends ApiOperationSupport<Arguments, Collection<Plugin>> {

    /**
     * Injected through the custom lazy-wiring annotation rather than the constructor, so it is
     * only usable once perform is called.
     */
    @Lazywired
    private QueryHelper m_queryHelper;

    public GetPluginsOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, Collection<Plugin>> context) throws InterruptedException {
        super.perform(context);
        QueryBuilder<Plugin> qb = m_queryHelper.createQueryBuilder(context, Type.plugin,
                InfosetViews.Details.class);
        // Key is the primary sort and version breaks ties, so all versions of one plugin sit
        // together, e.g. (a, 1), (a, 2), (b, 1).
        qb.order("pluginKey", SortOrder.ascending);
        qb.order("pluginVersion", SortOrder.ascending);

        Collection<Plugin> result = new ArrayList<>();
        // try-with-resources closes the iterator even if copying throws; the copied list stays
        // usable after the close.
        try (ResultsIterator<Plugin> plugins = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (Plugin plugin : plugins) {
                result.add(plugin);
            }
        }
        context.setOutcome(new SuccessWithResult(result));
    }

}
