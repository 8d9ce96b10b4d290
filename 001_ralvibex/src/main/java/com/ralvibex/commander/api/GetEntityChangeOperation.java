/*
 * Serves the REST change-history listing for one entity. perform identifies the entity either from
 * an id and type name or by resolving a property path, checks its ACL, and then getEntityChanges
 * queries EntityChange rows. The query filters by time window, modifying users, id and type,
 * orders newest first and is capped by the change-tracking record limit. Each row is replaced by
 * its descendant change when one exists and is kept only if the ACL allows it. When auditing
 * changes are displayed, root-level and owning-project auditing changes are appended, and changes
 * from pruned revisions are removed last.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.context.Context;
import com.ralvibex.dao.EntityChangeFactory;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityChange;
import com.ralvibex.domain.EntityChangeImpl;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectRelative;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Retrieves Entity change information
 *
 */
@Api(description = "Retrieve Entity changes")
@Permission(type = EntityChange.class, privilege = Privilege.read)
@RestMapping("/changes")
public class GetEntityChangeOperation extends AbstractEntityChangeOperation<EntityChangeArguments, Collection<EntityChange>> {
    private static final Log log = LogFactory.getLog(GetEntityChangeOperation.class);

    /**
     * One hour in milliseconds (60 × 60 × 1000); the auditing queries use it as the default
     * look-back when no start time is given, so with now = 10,000,000 the start is 6,400,000.
     */
    public static final int ONE_HOUR = 3600000;

    @Lazywired
    private EntityChangeFactory m_entityChangeFactory;

    @Lazywired
    private PropertyAccessor m_propertyAccessor;

    /**
     * Registers the argument class with the base operation and puts it in READ mode.
     */
    public GetEntityChangeOperation() {
        super(EntityChangeArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EntityChangeArguments, Collection<EntityChange>> context)
            throws InterruptedException {
        // Logged at DEBUG in the finally block, so timing is reported even when resolution or a
        // query throws.
        Timer timer = new Timer("perform.getEntityChange");
        try {
            super.perform(context);

            EntityChangeArguments args = context.getArguments();

            String entityPath = args.getEntityPath();

            EntityType type;
            UUID uuid;
            // An explicit id and type take precedence over the path; validateArguments guarantees
            // a path whenever the id is missing, which the assertion below relies on.
            if (args.getEntityId() != null && args.getEntityType() != null) {
                type = EntityTypeRegistry.fromName(args.getEntityType());
                // If the type name does not resolve, type stays null; the ACL check below is then
                // skipped and the query runs without a type filter.
                uuid = UUIDUtil.fromString(args.getEntityId());
            } else {
                assert entityPath != null;
                // The lookup throws when nothing is found, so object is never null here and the
                // error below can report its class.
                Object object = getSingleObjectByPath(context, entityPath);

                if (!(object instanceof Entity)) {
                    throw
                            EcException.code(ErrorCodes.InvalidPropertyPath)
                            .location(context.getArgumentSource(ArgumentName.entityPath))
                            .message("Unexpected object type '%s' found at '%s'", object.getClass(), entityPath)
                            .build();
                }

                Entity entity = (Entity) object;
                type = entity.getEntityType();
                uuid = entity.getUUID();
            }

            // Starts as allowed, so an entity whose type or id is unknown is queried without an
            // entity-level ACL check; the per-change checks in getEntityChanges still apply.
            boolean allowed = true;

            if (type != null && uuid != null) {
                allowed = m_entityChangeFactory.accessAllowedByAcl(context, new EntityReference(type, uuid));
            }

            Collection<EntityChange> outcome;
            if (allowed) {
                outcome = getEntityChanges(context, type, uuid);
            } else {
                //no exception should be thrown in case if user doesn't have privileges
                //just return empty collection
                outcome = new ArrayList<>();
            }
            // Changes are rendered with the Details view.
            context.setOutcome(new SuccessWithResult<>(outcome, InfosetViews.Details.class));
        } finally {
            timer.logElapsed(log, LogLevel.DEBUG);
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext<EntityChangeArguments, Collection<EntityChange>> context) throws InterruptedException {
        super.validateArguments(context);

        EntityChangeArguments arguments = context.getArguments();

        // At least one way of identifying the entity must be given; a type alone, with neither id
        // nor path, fails here.
        if (arguments.getEntityId() == null && arguments.getEntityPath() == null) {
            throw
                    EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.entityId))
                    .message(String.format("Entity id/type or entity path must be specified"))
                    .build();
        }

        // An id without a type fails even when a path is also given, because perform prefers the
        // id and type over the path.
        if (arguments.getEntityId() != null && arguments.getEntityType() == null) {
            throw
                    EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.entityType))
                    .message("Entity type value is missing")
                    .build();
        }
    }

    /**
     * Collects system-level changes whose before or after path name is exactly "/" (the like
     * pattern has no wildcards), between timeSince, or one hour ago, and timeUntil, or now. Left
     * outer joins keep changes that have only one of the two paths. No row cap applies here.
     */
    private Collection<EntityChange> fetchGlobalAuditingChanges(EntityChangeArguments args) {
        Collection<EntityChange> entityChanges = new ArrayList<>();
        //retrieve all system-level changes
        Criteria crit = m_dao.criteria(EntityChangeImpl.TYPE);
        Long timeSince = args.getTimeSince() != null ? args.getTimeSince() : System.currentTimeMillis() - ONE_HOUR;
        crit.setComment("GetEntityChangeOperation.fetchGlobalAuditingChanges");
        crit.createAlias("changeHistoryRevision", "c");
        //only changes whose before or after path is the root
        crit.createAlias("beforePath", "bp", JoinType.LEFT_OUTER_JOIN);
        crit.createAlias("afterPath", "ap", JoinType.LEFT_OUTER_JOIN);

        crit.add(Restrictions.between("c.timestamp", timeSince,
                            args.getTimeUntil() != null ? args.getTimeUntil() : System.currentTimeMillis())).
                        add(Restrictions.or(Restrictions.like("bp.name", "/"), Restrictions.like("ap.name", "/")));

        final Collection<EntityChange> results = crit.list();
        entityChanges.addAll(results);
        return entityChanges;
    }

    /**
     * Collects auditing changes of the project that owns the given entity, within the same default
     * time window as the global query. It loads the entity by reference; anything that is not
     * ProjectRelative or has no owning project yields an empty collection.
     */
    private Collection<EntityChange> fetchProjectAuditingChanges(EntityChangeArguments args, EntityType entityType, UUID entityId) {
        Collection<EntityChange> entityChanges  = new ArrayList<>();
        EntityReference reference = new EntityReference(entityType, entityId);
        Entity entity = m_dao.findEntityByReference(reference);
        if (entity instanceof ProjectRelative) {
            ProjectRelative projectRelative = (ProjectRelative) entity;
            Project project = projectRelative.getOwningProject();
            if (project != null) {
                Long timeSince = args.getTimeSince() != null ? args.getTimeSince() : System.currentTimeMillis() - ONE_HOUR;
                final Collection<EntityChange> results = m_dao.criteria(EntityChangeImpl.TYPE).
                        setComment("GetEntityChangeOperation.fetchProjectAuditingChanges").
                        createAlias("changeHistoryRevision", "c").
                        add(Restrictions.between("c.timestamp", timeSince,
                                args.getTimeUntil() != null ? args.getTimeUntil() : System.currentTimeMillis())).
                        add(Restrictions.eq("entityReference.id", project.getId())).
                        add(Restrictions.eq("entityReference.type", "project")).
                        add(Restrictions.eq("auditingChanged", true)).
                        list();
                entityChanges.addAll(results);
            }
        }
        return entityChanges;
    }

    /**
     * Time filters: a start alone means start to now, both bounds give an inclusive range, an end
     * alone gives everything up to it, and neither leaves time unbounded. The cap from
     * getChangeTrackingMaxRecords is applied before the ACL and pruning filters, so fewer rows
     * than the cap may come back.
     */
    private Collection<EntityChange> getEntityChanges(final OperationContext<EntityChangeArguments, Collection<EntityChange>> context,
                                                      final EntityType entityType, final UUID entityId) {
        EntityChangeArguments args = context.getArguments();

        Long startTime = args.getTimeSince();
        Long endTime = args.getTimeUntil();
        String modifiedBy = args.getModifiedBy();

        Criteria crit = m_dao.criteria(EntityChangeImpl.TYPE);
        crit.setComment("GetEntityChangeOperation");
        crit.setMaxResults(getChangeTrackingMaxRecords());
        crit.createAlias("changeHistoryRevision", "c");

        // Fetch joins load the paths, column names and descendant change with each row, so reading
        // the descendant in the loop below needs no separate load per change.
        crit.setFetchMode("beforePath", FetchMode.JOIN);
        crit.setFetchMode("afterPath", FetchMode.JOIN);
        crit.setFetchMode("modifiedColumnNames", FetchMode.JOIN);
        crit.setFetchMode("descendantChange", FetchMode.JOIN);

        if (startTime != null) {
            crit.add(Restrictions.between("c.timestamp", startTime,
                    endTime != null ? endTime : System.currentTimeMillis()));
        }
        if (endTime != null && startTime == null) {
            crit.add(Restrictions.le("c.timestamp", endTime));
        }
        if (!StringUtil.isEmpty(modifiedBy)) {
            crit.add(Restrictions.in("c.modifiedBy", getArgumentSet(modifiedBy))); //filter by user login
        }
        if (entityId != null) {
            crit.add(Restrictions.eq("entityReference.id", entityId));
        }
        if (entityType != null) {
            // The type name goes through the same getArgumentSet helper used for modifiedBy and is
            // matched with IN.
            Set<String> argumentSet = getArgumentSet(entityType.getName());
            crit.add(Restrictions.in("entityReference.type", argumentSet)); //filter by entity type, such as project
        }

        // Newest first, so the record cap keeps the most recent changes.
        crit.addOrder(Order.desc("c.timestamp"));

        final Collection<EntityChange> results = crit.list();
        Collection<EntityChange> outcome = new ArrayList<>();
        for (EntityChange change : results) {
            //In the case if current change has descendants, return the latest descendant. If the user doesn't have
            // read privilege for descendant, skip it
            change = change.getDescendantChange() != null ? change.getDescendantChange() : change;
            // The change added may differ from the row the query matched, and several rows that
            // share one descendant each add it again.
            if (m_entityChangeFactory.accessAllowedByAcl(context, change)) {
                outcome.add(change);
            }
        }
        if (displayAuditingChanges()) {
            // The TreeSet orders auditing changes by revision id and treats two changes with the
            // same id as one, keeping the first added, so a change found by both auditing queries
            // is listed once after the timestamp-ordered entries.
            Collection<EntityChange> auditChanges = new TreeSet<>((o1, o2) -> {
                Integer id1 = o1.getChangeHistoryRevision().getId();
                Integer id2 = o2.getChangeHistoryRevision().getId();
                return id1.compareTo(id2);
            });
            auditChanges.addAll(fetchGlobalAuditingChanges(args));
            //Don't lookup project auditingChangeList if we already selected it for project entity
            if (entityType != null && !"project".equals(entityType.getName())) {
                auditChanges.addAll(fetchProjectAuditingChanges(args, entityType, entityId));
            }
            outcome.addAll(auditChanges);
        }
        //Remove pruned revisions
        Iterator<EntityChange> iterator = outcome.iterator();
        // Pruning runs last, so it also removes auditing changes appended above; removal goes
        // through the iterator to avoid a ConcurrentModificationException.
        while (iterator.hasNext()) {
            EntityChange next = iterator.next();
            if (next.getChangeHistoryRevision().getPruned()) {
                iterator.remove();
            }
        }
        return outcome;
    }

    /**
     * Resolves the path with no privileges required and with extended search. A PropertyException
     * is rethrown as an EcException with its own code and message, located at the entityPath
     * argument, and a null result becomes InvalidPropertyPath.
     */
    @NotNull
    private Object getSingleObjectByPath(@NotNull Context<?> context, String path) throws InterruptedException {
        Object object;
        try {
            object = m_propertyAccessor.createLookup()
                    .setPrivileges(Privileges.NONE)
                    .setPath(path)
                    .setExtendedSearch()
                    .getObject(context);
        } catch (PropertyException e) {
            throw EcException.code(e.getErrorCode())
                    .location(context.getArgumentSource(ArgumentName.entityPath))
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }

        if (object == null) {
            throw EcException.code(ErrorCodes.InvalidPropertyPath)
                    .location(context.getArgumentSource(ArgumentName.entityPath))
                    .message("No object found at '%s'", path)
                    .build();
        }

        if (object == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetEntityChangeOperation", "getSingleObjectByPath"));
        }
        return object;
    }
}
