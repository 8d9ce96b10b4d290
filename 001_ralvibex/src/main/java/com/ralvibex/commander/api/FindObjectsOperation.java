/*
 * Serves a generic read-only search over a named entity type. perform builds a query from the
 * caller's filters and sorts and leaves out revision rows of revisionable types unless the caller
 * asks for them. It runs an id query capped at maxIds, lists every id as an objectId, and fetches
 * full elements for only the first numObjects ids. Conversion errors, and Hibernate query and SQL
 * grammar errors with known message prefixes, are rethrown as InvalidParameterValue errors.
 * validateArguments checks each filter, resolves the type, and then checks filter and select
 * arguments against that type.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.query.Filter;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.query.SelectSpec;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortSpec;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.ConversionException;
import org.hibernate.QueryException;
import org.hibernate.exception.SQLGrammarException;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns objects that pass some filter.", hidden = Hidden.ectool, mode = CrudMode.READ)
@RestMapping(value = "/objects", method = HttpMethod.PUT, parameters = "request=findObjects", resource = "object")
public class FindObjectsOperation extends ApiOperationSupport<FindObjectsArguments, InfosetResult> {

    private static final Log log = LogFactory.getLog(FindObjectsOperation.class);
    @Lazywired
    private ExportHelper m_exportHelper;
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private SearchHelper m_searchHelper;

    public FindObjectsOperation() {
        super(FindObjectsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<FindObjectsArguments, InfosetResult> context)
            throws InterruptedException {
        super.perform(context);

        FindObjectsArguments args = context.getArguments();

        EntityType type = EntityTypeRegistry.fromName(args.getObjectType());
        // The assert relies on validateArguments having thrown for a type name that resolves to
        // null.
        assert type != null;

        Collection<Filter<?>> filters = args.getFilters();
        Collection<SortSpec> sortSpecs = args.getSorts();
        Integer numObjects = args.getNumObjects();
        // Without maxIds, at most 1000 ids are requested from the id query.
        int maxIds = ConvertUtil.unbox(args.getMaxIds(), 1000);
        try {
        QueryBuilder<?> qb = m_queryHelper.createQueryBuilder(context,
                type,
                InfosetViews.Details.class);

            qb.addAll(filters).order(sortSpecs);

            // For revisionable types, rows with a non-null revisionId are dropped unless
            // includeEntityRevisions is true.
            if (type.isRevisionable() && !ConvertUtil.unbox(args.getIncludeEntityRevisions())) {
                qb.add(PropertyFilter.isNull("revisionId"));
            }

            Collection<UUID> ids = m_queryHelper.runIdQuery(context, qb, Privilege.read, maxIds, null);

            // Both timers log their elapsed time at DEBUG from a finally block, so the time is
            // logged even when the timed step throws.
            Timer timer = new Timer("perform.createElements");
            List<UUID> firstPage;
        InfosetResult result;

            try {
                firstPage = new ArrayList<UUID>();
                result = m_exportHelper.createResult(context);
                for (UUID id : ids) {
                    result.addToList("objectId",
                            new EntityReference(type, id).getObjectId());

                    // The iteration order of ids decides the first page; for example, with 5 ids
                    // and numObjects 2, all 5 become objectIds but only the first 2 are fetched in
                    // full.
                    if (numObjects == null || firstPage.size() < numObjects) {
                        firstPage.add(id);
                    }
                }
            }
            finally {
                timer.logElapsed(log, LogLevel.DEBUG);
            }
            timer = new Timer("getObjectsAsElements.perform");
            try {
                Collection<SelectSpec> projections = args.getSelects();
                // For the snapshot type, recurse is switched on for each select spec; the specs
                // are changed in place rather than copied.
                if (type.getName().equals("snapshot") && projections != null) {
                    Object[] arr = projections.toArray();
                    for (int i = 0; i < arr.length; i++) {
                        SelectSpec ss = (SelectSpec) arr[i];
                        ss.setRecurse(true);
                    }
                }
                // The view name is set on the context before the element fetch below; otherwise
                // the context keeps whatever view name it already held.
                if (ConvertUtil.unbox(args.getComputed())) {
                    context.setProperty(ArgumentName.viewName, "Computed");
                }
                m_searchHelper.getObjectsAsElements(context,
                        type,
                        projections,
                        firstPage,
                        result,
                        true,
                        ConvertUtil.unbox(args.getIncludeAccess()),
                        ConvertUtil.unbox(args.getIncludeLatestRevision()));
            }

            finally {
                timer.logElapsed(log, LogLevel.DEBUG);
            }

        context.setOutcome(new SuccessWithResult(result));
        } catch (ConversionException e) {
            throw EcException.code(ErrorCodes.InvalidParameterValue)
                    .cause(e)
                    .message("Invalid filter operand: %s", e.getMessage())
                    .build();
        } catch (QueryException ex) {
            String message = ex.getMessage();
            // Only this message prefix is rewrapped; any other QueryException is rethrown
            // unchanged.
            if (message.startsWith("Not all named parameters have been set")) {
                throw EcException.code(ErrorCodes.InvalidParameterValue)
                        .message("No value specified for parameter")
                        .build();
            }
            throw ex;
        } catch (SQLGrammarException ex) {
            String message = ex.getMessage();
            // Only a statement-preparation failure is rewrapped, and the original message is kept
            // in the new text; any other SQLGrammarException is rethrown unchanged.
            if (message.startsWith("could not prepare statement")) {
                throw EcException.code(ErrorCodes.InvalidParameterValue)
                        .message("org.hibernate.exception.SQLGrammarException: "
                            + message
                            + ": possibly caused by no value being specified for parameter")
                        .build();
            }
            throw ex;
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext<FindObjectsArguments, InfosetResult> context)
            throws InterruptedException {
        super.validateArguments(context);

        FindObjectsArguments args = context.getArguments();

        EntityType type = EntityTypeRegistry.fromName(args.getObjectType());

        // Filters are validated before the type check, so a bad filter is reported ahead of a
        // missing object type.
        for (Filter<?> filter : CollectionUtil.nullToEmpty(args.getFilters())) {
            filter.validate();
        }

        if (type == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.objectType))
                    .message("Object type must be specified")
                    .build();
        }

        m_searchHelper.validateFilterArguments(context.getArguments());
        // Select validation needs the resolved type, so it runs only after the null check above.
        m_searchHelper.validateSelectArguments(type, context.getArguments());
    }
}
