/*
 * Marks for deletion the objects of one type that match the request's filters and on which the
 * caller holds modify privilege, and returns their object ids. perform builds a query from the
 * filters and sorts, fetches matching ids up to the maxIds argument, asks the type's factory to
 * mark them, and sets a context flag. post reads that flag and wakes the background deleter, which
 * removes the objects later. validateArguments requires at least one filter, so no call can match
 * every object of a type unfiltered.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.DeleteObjectsResult;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.query.Filter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortSpec;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NotNull;

/**
 * The DeleteObjectsOperation requires filter parameter to perform delete objects. It will mark the objects to be
 * deleted in the collection and trigger the background deleter to perform the delete asynchronously.
 */
@Api(
    description = "Deletes objects for the given object-ids.",
    hidden = Hidden.ectool,
    mode = CrudMode.DELETE
)
@RestMapping(
    value = "/objects", // $NON-NLS-1$
    method = HttpMethod.DELETE,
    resource ="object" // $NON-NLS-1$
)
@SuppressWarnings("unchecked")
public class DeleteObjectsOperation extends ApiOperationSupport<DeleteObjectsArguments, DeleteObjectsResult> {

    private static final Log log = LogFactory.getLog(DeleteObjectsOperation.class);

    @Lazywired
    private QueryHelper m_queryHelper;

    @Lazywired
    private SearchHelper m_searchHelper;

    @Lazywired
    private TypeManager m_typeManager;

    /**
     * Woken in post only when perform has marked at least one object.
     */
    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteObjectsOperation() {
        super(DeleteObjectsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext<DeleteObjectsArguments, DeleteObjectsResult> context) throws
            InterruptedException {
        super.perform(context);

        DeleteObjectsArguments args = context.getArguments();
        EntityType type = EntityTypeRegistry.fromName(args.getObjectType());
        Collection<Filter<?>> filters = args.getFilters();
        Collection<SortSpec> sortSpecs = args.getSorts();

        try {
            assert type != null;
            // The query uses the Details infoset view, and the filters and sort order are applied
            // before any id is fetched.
            QueryBuilder<?> qb = m_queryHelper.createQueryBuilder(context, type, InfosetViews.Details.class);
            qb.addAll(filters).order(sortSpecs);

            // The debug output is guarded so that filter strings are only built when debug logging
            // is on.
            if (log.isDebugEnabled()) {
                log.debug("Start of DeleteObjectsOperation");
                log.debug("Object type " + type);
                log.debug("Filter info");
                assert filters != null;
                filters.stream().forEach(filter -> {
                    if(log.isDebugEnabled()) {
                        log.debug(filter.toString());
                    }
                });
            }

            // Only objects the caller may modify are returned, at most args.getMaxIds() of them,
            // in the order set by the sort specs.
            Collection<UUID> ids = m_queryHelper.runIdQuery(context, qb, Privilege.modify, args.getMaxIds(), null);

            // result stays null when nothing matched, so DeleteObjectsResult receives null rather
            // than an empty list.
            List<String> result = null;

            if (ids.isEmpty()) {
                if (log.isDebugEnabled()) {
                    log.debug("No objects found to delete for type " + type + " Filter info: ");
                }

            } else {
                // Objects are only marked here; the actual removal happens in the background
                // deleter that post wakes.
                m_typeManager.getFactory(type).markForDelete(context, ids);
                result = new ArrayList<>(ids.size());
                for (UUID id : ids) {
                    if (log.isDebugEnabled()) {
                        log.debug("Object marked for delete with uuid " + id);
                    }
                    // Each id becomes an object id string through an EntityReference of the
                    // queried type, keeping the order of the ids.
                    result.add(new EntityReference(type, id).getObjectId());
                }
                // The flag is set only in this branch, so post does not wake the deleter when
                // nothing was marked.
                context.setProperty(ArgumentName.wakeupBackgroundDeleter, true);
            }

            if (log.isDebugEnabled()) {
                log.debug("End of DeleteObjectsOperation");
            }

            context.setOutcome(new SuccessWithResult<>(new DeleteObjectsResult(result)));
        } catch (ConversionException e) {
            // A ConversionException from building or running the query, such as a filter operand
            // that cannot be converted, is reported as InvalidParameterValue with the original
            // message.
            throw EcException.code(ErrorCodes.InvalidParameterValue)
                .cause(e)
                .message("Invalid filter operand: %s", e.getMessage())
                .build();
        }
    }

    @Override
    public void post(@NotNull OperationContext<DeleteObjectsArguments, DeleteObjectsResult> context) throws
            InterruptedException {
        super.post(context);

        // The property is absent when perform found no ids, and in that case the trigger is not
        // fired.
        if (ConvertUtil.unbox((Boolean) context.getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            m_backgroundDeleter.trigger();
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext<DeleteObjectsArguments, DeleteObjectsResult> context) throws
            InterruptedException {
        super.validateArguments(context);
        // The search helper validates the filter arguments before the at-least-one-filter check
        // below.
        m_searchHelper.validateFilterArguments(context.getArguments());
        DeleteObjectsArguments args = context.getArguments();

        // Require at least one filter argument.
        Collection<Filter<?>> filters = args.getFilters();
        // A call with no filters is rejected with MissingArgument, pointing at the source of the
        // filter argument.
        if (CollectionUtil.isEmpty(filters)) {
            throw EcException.code(ErrorCodes.MissingArgument)
                .location(context.getArgumentSource(ArgumentName.filter))
                .message("At least one filter must be specified")
                .build();
        }
    }

    /**
     * Lets the deleter trigger be supplied directly instead of through lazy wiring.
     */
    public void setBackgroundDeleter(@NotNull Triggerable backgroundDeleter) {
        m_backgroundDeleter = backgroundDeleter;
    }
}
