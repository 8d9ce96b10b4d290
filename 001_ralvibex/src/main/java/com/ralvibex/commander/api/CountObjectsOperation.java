/*
 * Counts the entities of one type that pass a set of filters. validateArguments requires an object
 * type that resolves through EntityTypeRegistry and hands the other search checks to SearchHelper.
 * perform builds a query for that type and adds every filter. It then runs an id-only query with
 * the read privilege and returns the number of ids in a CountObjectsResult.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.CountObjectsResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.query.Filter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchArguments;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.UUID;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    hidden = Hidden.ectool,
    description = "Returns count of objects that pass some filter.")
@RestMapping(value = "/objects/count", method = HttpMethod.PUT, resource = "object")
public class CountObjectsOperation extends ApiOperationSupport<SearchArguments, CountObjectsResult> {
    private static final Log log = LogFactory.getLog(CountObjectsOperation.class);

    @Lazywired private SearchHelper m_searchHelper;
    @Lazywired private QueryHelper m_queryHelper;
    @Lazywired private ExportHelper m_exportHelper;

    public CountObjectsOperation() {
        super(SearchArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<SearchArguments, CountObjectsResult> context)
            throws InterruptedException {
        super.perform(context);
        SearchArguments args = context.getArguments();
        EntityType type = EntityTypeRegistry.fromName(args.getObjectType());
        Collection<Filter<?>> filters = args.getFilters();

        // The finally block logs the elapsed time at DEBUG whether the count succeeds or throws.
        final Timer timer = new Timer("CountObjectOperation");

        try {
            // validateArguments already throws MissingArgument when the type name resolves to
            // null, so type is expected to be non-null here.
            assert type != null;
            QueryBuilder<?> qb = m_queryHelper.createQueryBuilder(context, type, InfosetViews.Details.class);

            qb.addAll(filters);

            // Only ids are fetched and Privilege.read is passed to the query, so the count is the
            // size of that collection; for example, three returned ids give a result of 3.
            Collection<UUID> ids = m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null);
            context.setOutcome(new SuccessWithResult(new CountObjectsResult(ids.size())));
        } catch (ConversionException e) {
            throw EcException.code(ErrorCodes.InvalidParameterValue)
                    .cause(e)
                    .message("Invalid filter operand: %s", e.getMessage())
                    .build();
        } finally {
            timer.logElapsed(log, LogLevel.DEBUG);
        }
    }


    @Override
    public void validateArguments(
            @NotNull OperationContext<SearchArguments, CountObjectsResult> context)
            throws InterruptedException {
        super.validateArguments(context);
        SearchArguments args = context.getArguments();
        EntityType type = EntityTypeRegistry.fromName(args.getObjectType());
        // Any name for which fromName returns null is reported as a missing object type, the same
        // as an absent one.
        if (type == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.objectType))
                    .message("Object type must be specified")
                    .build();
        }
        // Search-specific checks run only after the object type has resolved.
        m_searchHelper.validateSearchArguments(context);
    }
}
