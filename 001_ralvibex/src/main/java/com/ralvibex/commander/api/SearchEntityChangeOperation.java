/*
 * Serves read-only searches for recorded entity changes, filtered by time range, modifier, entity
 * type, entity id and a path substring. perform runs the parent's checks, then calls
 * searchEntityChanges against the after-path and, when no entity id and a specific path were
 * given, a second time against the before-path. Pruned revisions, changes with no path and changes
 * the ACL check rejects are dropped. The survivors become SearchEntityChangeResult values in a
 * HashSet, which collapses entries with the same path and type.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.EntityChangeFactory;
import com.ralvibex.domain.EntityChange;
import com.ralvibex.domain.EntityChangeImpl;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Searches for objects that have been changed.
 */
@Api(description = "Search Entity changes")
@Permission(type = EntityChange.class, privilege = Privilege.read)
@RestMapping(resource = "entityChange", 
        value = "/changes", 
        method = HttpMethod.GET, 
        parameters ="request=search")
public class SearchEntityChangeOperation extends
        AbstractEntityChangeOperation<EntityChangeArguments, Collection<SearchEntityChangeResult>> {

    private static final Log log = LogFactory.getLog(SearchEntityChangeOperation.class);
    /**
     * A path argument equal to this, or blank after trimming, matches every path instead of
     * filtering by name.
     */
    public static final String ANY_PATH = "/";
    /**
     * Upper bound on how many pooled string ids go into a single in() restriction.
     */
    public static final int ORACLE_MAX_IN_LIMIT = 1000;

    /**
     * Decides for each change whether the caller's ACL permits seeing it.
     */
    @Lazywired
    private EntityChangeFactory m_entityChangeFactory;

    public SearchEntityChangeOperation() {
        super(EntityChangeArguments.class);
        setMode(CrudMode.READ);
    }
    
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull final OperationContext<EntityChangeArguments, Collection<SearchEntityChangeResult>>
                                   context)
            throws InterruptedException {
        final Timer timer = new Timer("perform.searchEntityChange");
        try {
            super.perform(context);

            final Collection<EntityChange> resultList = new ArrayList<>();

            // With an entity id only the after-path query runs, still narrowed by any path
            // argument.
            if (!StringUtil.isEmpty(context.getArguments().getEntityId())) {
                resultList.addAll(searchEntityChanges(context, false));
            } else {//search both the after and the before paths
                boolean searchInBeforePath = true;
                final String entityPath = context.getArguments().getEntityPath();

                if (entityPath != null) {
                    final String trimmedEntityPath = entityPath.trim();                    
                    // Example: a path of ' / ' trims to '/', so only the after-path query runs;
                    // that query then adds no path restriction, so a second run would return the
                    // same rows.
                    searchInBeforePath = !(trimmedEntityPath.equals(ANY_PATH) || trimmedEntityPath.isEmpty());
                }

                resultList.addAll(searchEntityChanges(context, false));
                if (searchInBeforePath) {
                    resultList.addAll(searchEntityChanges(context, true));
                }
            }

            // Dedupes through SearchEntityChangeResult.equals, which ignores the entity id, so
            // changes to different ids with the same path and type yield one result.
            final Collection<SearchEntityChangeResult> distinctResults = new HashSet<>();
            for (EntityChange change : resultList) {
                final String path;

                if (change.getChangeHistoryRevision().getPruned()) {
                    continue; //the content is no longer available
                }
                // When both paths exist the before-path name is the one reported.
                if (change.getBeforePath() != null) {
                    path = change.getBeforePath().getName();
                } else if (change.getAfterPath() != null) {
                    path = change.getAfterPath().getName();
                } else {
                    // Such changes are logged and skipped rather than failing the whole search.
                    log.warn("Path is missing in %s!", change);
                    continue;
                }

                if (m_entityChangeFactory.accessAllowedByAcl(context, change)) {
                    EntityReference reference = change.getEntityReference();
                    // A change without an entity reference still yields a result, with null type
                    // and id.
                    distinctResults.add(new SearchEntityChangeResult(path,
                    		reference != null ? reference.getType() : null,
                    		reference != null ? reference.getId() : null));
                }
            }

            Collection<SearchEntityChangeResult> finalResult = distinctResults;
            // The raw cast lets the untyped SuccessWithResult be stored as this operation's
            // outcome, tagged with the Details infoset view.
            context.setOutcome((Outcome) new SuccessWithResult(
                    finalResult, InfosetViews.Details.class));
        } finally {
            // Elapsed time is logged at debug level even when the search throws.
            timer.logElapsed(log, LogLevel.DEBUG);
        }
    }

    @Override
    public void validateArguments(@NotNull final OperationContext<EntityChangeArguments,
            Collection<SearchEntityChangeResult>> context)
            throws InterruptedException {
        super.validateArguments(context);

        final EntityChangeArguments arguments = context.getArguments();

        // Only null counts as missing here; an empty id with no path passes, and then
        // searchEntityChanges runs no query, so the result is empty.
        if (arguments.getEntityPath() == null && arguments.getEntityId() == null) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.entityId))
                    .message("Entity path or entity id/type must be specified")
                    .build();
        }
    }

    /**
     * Case-insensitive substring match on pooled string names: a name of 'Foo' becomes the pattern
     * '%foo%' compared against lower(name).
     */
    @SuppressWarnings("unchecked")
    private List<UUID> findPooledStringsIds(@NonNls final String name) {
        return (List<UUID>) m_dao.createQuery(
                "select p.id from PooledString p where lower(name) like :name")
                .setParameter("name", "%" + name.toLowerCase() + "%").list();
    }

    /**
     * Builds one Criteria over entity changes joined to their revision, adding a restriction per
     * supplied filter, and runs it only when a path matched or an entity id was given; otherwise
     * it returns an empty list without querying. The beforePath flag selects which path column the
     * pooled string ids are matched against.
     */
    @SuppressWarnings("unchecked")
    private Collection<EntityChange> searchEntityChanges(@NotNull final OperationContext<EntityChangeArguments,
            Collection<SearchEntityChangeResult>> context, final boolean beforePath) {

        final EntityChangeArguments args = context.getArguments();
        final String entityType = args.getEntityType();
        String entityPath = args.getEntityPath();
        final String modifiedBy = args.getModifiedBy();
        final String entityId = args.getEntityId();
        final Long timeSince = args.getTimeSince();
        final Long timeUntil = args.getTimeUntil();

        final Criteria searchEntityChange = m_dao.criteria(EntityChangeImpl.TYPE);
        searchEntityChange.createAlias("changeHistoryRevision", "c");
        searchEntityChange.setFetchMode("changeHistoryRevision", FetchMode.JOIN);

        if (timeSince != null) {
            // Without an upper bound the range ends at the current time, e.g. a since of 1000
            // alone becomes between 1000 and now.
            Long max = timeUntil != null ? timeUntil : System.currentTimeMillis();
            searchEntityChange.add(Restrictions.between("c.timestamp", timeSince, max));

        }
        // Only an upper bound was given, so an inclusive at-most restriction is used instead.
        if (timeUntil != null && timeSince == null) {
            searchEntityChange.add(Restrictions.le("c.timestamp", timeUntil));
        }
        if (!StringUtil.isEmpty(modifiedBy)) {
            // The inherited getArgumentSet turns the argument into a set matched with in().
            searchEntityChange.add(Restrictions.in("c.modifiedBy", getArgumentSet(modifiedBy)));
        }
        if (!StringUtil.isEmpty(entityId)) {
            searchEntityChange.add(Restrictions.eq("entityReference.id", UUIDUtil.fromString(entityId)));
        }
        if (entityType != null) {
            searchEntityChange.add(Restrictions.in("entityReference.type", getArgumentSet(entityType)));
        }

        List<UUID> pooledStringsIds = Collections.emptyList();
        boolean pathsExist = false;
        final String pathId = beforePath ? "beforePath.id" : "afterPath.id";

        if (entityPath != null) {
            entityPath = entityPath.trim();
            // A catch-all path marks paths as found without adding any path restriction.
            if (entityPath.equals(ANY_PATH) || entityPath.isEmpty()) {
                pathsExist = true;
            } else {
                pooledStringsIds = findPooledStringsIds(entityPath);
                if (pooledStringsIds.size() > ORACLE_MAX_IN_LIMIT) {
                    //In Oracle 1000 is the hard limit for in() arguments
                    //and we should return some results even if there are too many PooledString objects
                    pooledStringsIds = pooledStringsIds.subList(0, ORACLE_MAX_IN_LIMIT);
                }

                // When no pooled string matches, pathsExist stays false, so unless an entity id
                // was given the query is skipped and nothing is returned.
                if (!pooledStringsIds.isEmpty()) {
                    pathsExist = true;
                    searchEntityChange.add(Restrictions.in(pathId, pooledStringsIds));
                }
            }
        }
        // Caps rows at the smaller of 200 and the change-tracking limit, e.g. a limit of 50 gives
        // 50 rows; the cap is per call, so perform can gather up to twice that before dedup.
        searchEntityChange.setMaxResults(Math.min(200, getChangeTrackingMaxRecords().intValue()));
        searchEntityChange.addOrder(Order.desc("c.timestamp"));
        searchEntityChange.setComment("SearchEntityChangeOperation");

        Collection<EntityChange> resultList = Collections.emptyList();

        if (pathsExist || !StringUtil.isEmpty(entityId)) {
            resultList = (Collection<EntityChange>) searchEntityChange.list();
        }
        
        return resultList;
    }
}
