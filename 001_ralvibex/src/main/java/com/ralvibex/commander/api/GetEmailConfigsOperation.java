/*
 * Lists all email configurations sorted by name in a read-only transaction. A query builder set to
 * the Details view is ordered by configName and run with the read privilege. Its rows are copied
 * into a list, which becomes the result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.EmailConfig;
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

@Api(description = "Retrieve all email configurations.",
        mode = CrudMode.READ)
@RestMapping(value = "/emailConfigurations",
        resource = "emailConfig")
public class GetEmailConfigsOperation extends ApiOperationSupport<Arguments, Collection<EmailConfig>> {

    public GetEmailConfigsOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, Collection<EmailConfig>> context) throws InterruptedException {
        super.perform(context);

        QueryBuilder<EmailConfig> qb =
                m_queryHelper.createQueryBuilder(context, Type.emailConfig, InfosetViews.Details.class);
        // Sorting is ascending by config name, so a config named alpha comes before one named
        // beta.
        qb.order(ArgumentName.configName, SortOrder.ascending);

        // The result is a plain list filled from the iterator, so it holds every row the query
        // returned in that order.
        Collection<EmailConfig> result = new ArrayList<EmailConfig>();
        // Try-with-resources closes the iterator once copying ends, or if copying throws. Because
        // the rows were copied, the result stays usable after that close.
        try (ResultsIterator<EmailConfig> emailConfigs = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (EmailConfig config : emailConfigs) {
                result.add(config);
            }
        }

        context.setOutcome(new SuccessWithResult(result));
    }

    /**
     * Builds and runs the query in perform.
     */
    @Lazywired
    private QueryHelper m_queryHelper;
}
