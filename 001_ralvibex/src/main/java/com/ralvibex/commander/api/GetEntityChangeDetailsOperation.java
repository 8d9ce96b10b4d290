/*
 * Serves a read-only REST request for the field-level differences recorded at one revision of an
 * audited entity. perform runs the inherited steps and returns an empty result when the entity's
 * ACL denies access. Otherwise it uses the Envers audit reader to load the requested revision with
 * its predecessor, and separately the newest revision, and passes those three snapshots to a diff
 * builder. The reflection builder asks the diff provider about each column named in the matching
 * EntityChange rows; the infoset builder diffs whole initialized entities and falls back to
 * listing modified column names. validateArguments rejects requests while auditing is disabled.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityChangeFactory;
import com.ralvibex.dao.EntityDiff;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityChange;
import com.ralvibex.domain.EntityChangeImpl;
import com.ralvibex.domain.EntityDiffProvider;
import com.ralvibex.domain.EntityInitializationHelper;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.PooledString;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.persistence.EntityUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.query.AuditEntity;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Computes and retrieves the difference between two different revisions of the same entity.
 *
 */
@Api(description = "Retrieve Difference for Entity changes")
@Permission(type = EntityChange.class, privilege = Privilege.read)
@RestMapping(resource = "entityChange", value = "/changes", method = HttpMethod.GET, parameters = "request=diff")
public class GetEntityChangeDetailsOperation extends
        EntityCrudSupport<EntityChangeDetailsArguments, Collection<EntityDiff>> {

    private static final Log log = LogFactory.getLog(GetEntityChangeDetailsOperation.class);

    /**
     * Placed in both value slots of each EntityDiff that fetchModifiedColumns builds, where the
     * diff carries a column name but no before or after value taken from the audit data.
     */
    @NonNls
    public static final String INTERNAL = "<internal>";

    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private DatabaseProperties m_databaseProperties;

    /**
     * Computes diffs over the previous, requested and latest snapshots, either for whole entities
     * (infoset builder) or for one named column at a time (reflection builder).
     */
    @Lazywired
    private EntityDiffProvider m_entityDiffProvider;

    @Lazywired
    private EntityChangeFactory m_entityChangeFactory;

    @Lazywired
    private TypeManager m_typeManager;

    /**
     * Registers the argument class with the CRUD support and puts the operation in READ mode.
     */
    public GetEntityChangeDetailsOperation() {
        super(EntityChangeDetailsArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EntityChangeDetailsArguments, Collection<EntityDiff>> context)
            throws InterruptedException {
        // The timer is logged at DEBUG in the finally block, so elapsed time is reported even when
        // a query or the ACL check throws.
        Timer timer = new Timer("perform.getEntityChangeDetails");
        try {
            super.perform(context);

            EntityChangeDetailsArguments args = context.getArguments();

            final UUID entityId = args.getEntityId();
            final String entityType = args.getEntityType();

            //TODO: add check on entity id and type
            final Integer revisionNumber = args.getRevisionNumber();

            assert entityType != null; // cannot be null as otherwise arguments validation would fail.

            EntityType type = EntityTypeRegistry.fromName(entityType);
            // The ACL check runs only when the type name resolves and an id is given; if either is
            // missing, the method goes on to the audit queries without it. A denial yields an
            // empty successful result, not an error.
            if (type != null && entityId != null
                    && !m_entityChangeFactory.accessAllowedByAcl(context, new EntityReference(type, entityId))) {
                //no exception should be thrown in case if user doesn't have privileges
                //just return empty collection
                Collection<EntityDiff> emptyResult = new ArrayList<>();
                context.setOutcome(new SuccessWithResult<>(emptyResult, InfosetViews.Base.class));
                return;
            }

            // The audit queries below need the implementation class, not the type name, to select
            // the audited entity.
            Class<? extends Entity> entityClass = EntityUtil.getEntityImplementationClassByEntityName(entityType);
            List<? extends Entity> toDiff;

            // Loads at most two revisions at or below revisionNumber, newest first, returning
            // entities only and including deletions. Example: with audited revisions 3, 5 and 8
            // and revisionNumber 6, toDiff holds 5 then 3; with revisionNumber 3 it holds only 3,
            // and neither builder then compares snapshots.
            try {
                // Comment checking is suspended for this query and restored in the finally block,
                // so an exception from the query never leaves it switched off.
                m_dao.suppressCommentChecking("getEntityChangeDetails.get.previous.revisions");

                // get the previous revisions of the entity we just grabbed
                toDiff = getAuditReader().createQuery()
                        .forRevisionsOfEntity(entityClass, true, true)
                    .setComment("GetEntityChangeDetailsOperation - get previous revisions")
                    .add(AuditEntity.revisionNumber().le(revisionNumber))
                    .add(AuditEntity.id().eq(entityId))
                    .addOrder(AuditEntity.revisionNumber().desc())
                    .setMaxResults(2)
                    .getResultList();
            } finally {
                m_dao.restoreCommentChecking();
            }

            List<Entity> latestEntityList;

            // get the latest revision of the entity
            try {
                m_dao.suppressCommentChecking("getEntityChangeDetails.get.current.revision");

                // Takes the single newest revision of the same id regardless of revisionNumber; in
                // the example above that is revision 8, which becomes the third snapshot passed to
                // the diff provider.
                latestEntityList = getAuditReader().createQuery()
                        .forRevisionsOfEntity(entityClass, true, true)
                    .setComment("GetEntityChangeDetailsOperation - get current revision")
                    .add(AuditEntity.id().eq(entityId))
                    .addOrder(AuditEntity.revisionNumber().desc())
                    .setMaxResults(1)
                    .getResultList();
            } finally {
                m_dao.restoreCommentChecking();
            }
            Collection<EntityDiff> entityDiffCollection;

            // Selects which builder produces the result; with the value set here, the reflection
            // builder on the else branch runs.
            boolean useInfoset = false;

            if (useInfoset) {
                entityDiffCollection = getEntityDiffsUsingInfoset(entityId, entityType, revisionNumber, toDiff, latestEntityList);
            } else {
                entityDiffCollection = getEntityDiffsUsingReflection(entityId, entityType, revisionNumber, toDiff, latestEntityList);
            }
            // The diffs are rendered with the Base view.
            context.setOutcome(new SuccessWithResult<>(entityDiffCollection, InfosetViews.Base.class));
        } finally {
            timer.logElapsed(log, LogLevel.DEBUG);
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext<EntityChangeDetailsArguments, Collection<EntityDiff>> context) throws InterruptedException {
        super.validateArguments(context);
        // Throws AuditingDisabled unless the database properties report auditing as enabled, so no
        // change details are served when auditing is off.
        if (!Boolean.valueOf(m_databaseProperties.getAuditingEnabled())) {
            throw EcException.code(ErrorCodes.AuditingDisabled)
                    .message("Auditing disabled. Unable to fetch change details.")
                    .build();
        }
    }

    /**
     * Loads the EntityChange rows for this id, type and revision that have no descendant change
     * and appends one EntityDiff per comma-separated column name, with INTERNAL as both values.
     * Names are not trimmed here, so "a, b" yields "a" and " b". It adds to the caller's
     * collection instead of returning a new one.
     */
    private void fetchModifiedColumns(UUID entityId, String entityType, Integer revisionNumber, @NotNull Collection<EntityDiff> entityDiffCollection) {
        List<EntityChange> entityChanges = m_dao.criteria(EntityChangeImpl.TYPE)
                .setComment("GetEntityChangeDetailsOperation")
                .add(Restrictions.eq("entityReference.id", entityId))
                .add(Restrictions.eq("entityReference.type", entityType))
                .add(Restrictions.eq("changeHistoryRevision.id", revisionNumber))
                .add(Restrictions.isNull("descendantChange"))
                .list();
        // A null list leaves the collection unchanged.
        if (entityChanges != null) {
            for (EntityChange ec : entityChanges) {
                PooledString modifiedColumns = ec.getModifiedColumnNames();
                if (modifiedColumns != null) {
                    StringTokenizer stokenizer = new StringTokenizer(modifiedColumns.getName(), ",");
                    while (stokenizer.hasMoreTokens()) {
                        EntityDiff entityDiff = EntityDiff.create(stokenizer.nextToken(), INTERNAL, INTERNAL, null);
                        entityDiffCollection.add(entityDiff);
                    }
                }
            }
        }
    }

    @NotNull
    protected AuditReader getAuditReader() {
        final AuditReader auditReader = m_changeTrackingHelper.getAuditReader();
        // Enforces the non-null contract: a helper without an audit reader fails at once with
        // IllegalStateException.
        if (auditReader == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetEntityChangeDetailsOperation", "getAuditReader"));
        }
        return auditReader;
    }

    /**
     * Diffs whole snapshots: toDiff.get(1) is the revision before the requested one, toDiff.get(0)
     * the requested revision, and latestEntityList.get(0) the newest. Collection fields are left
     * empty and lazy references null, so the provider sees only directly loaded fields.
     */
    @NotNull
    private Collection<EntityDiff> getEntityDiffsUsingInfoset(UUID entityId, String entityType,
                                                              Integer revisionNumber, List<? extends Entity> toDiff,
                                                              List<Entity> latestEntityList) {
        Collection<EntityDiff> entityDiffCollection = new ArrayList<>();

        final EntityInitializationHelper initHelper = new EntityInitializationHelper(m_typeManager);
        initHelper.setInitializeCollections(false); //Return empty collection fields
        initHelper.setInitializeLazyObjects(false); //Return null lazy fields

        // Needs both a predecessor and a newest revision; otherwise it goes straight to the
        // column-name fallback.
        if (toDiff.size() == 2 && !latestEntityList.isEmpty()) {
            //Initialize entities and compute differences
            Entity first = initHelper.initializeEntity(toDiff.get(1));
            Entity second = initHelper.initializeEntity(toDiff.get(0));
            Entity third = initHelper.initializeEntity(latestEntityList.get(0));

            try {
                entityDiffCollection = m_entityDiffProvider.getEntityDiff(first, second, third);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so callers can still see the interruption; the
                // collection stays empty and the column-name fallback runs.
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                // Any other failure is logged only at trace level and also leads to the
                // column-name fallback.
                if (log.isTraceEnabled()) {
                    log.trace(t);
                }
            }
        }

        if (entityDiffCollection.isEmpty()) {
            //If the entityDiffCollection is empty then fall back to gathering
            // the modified column names.
            fetchModifiedColumns(entityId, entityType, revisionNumber, entityDiffCollection);
        }
        final Collection returnValue = entityDiffCollection;
        if (returnValue == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetEntityChangeDetailsOperation", "getEntityDiffsUsingInfoset"));
        }
        return returnValue;
    }

    /**
     * Builds one diff per modified column. The EntityChange rows that match the id, type and
     * revision and have no descendant change supply comma-separated column names. Each trimmed
     * name is passed to the provider along with the previous, requested and newest snapshots.
     * Example: a row listing "name, owner" yields diffs for "name" and "owner". With fewer than
     * two revisions or no newest revision, it returns an empty collection without querying.
     */
    @NotNull
    private Collection<EntityDiff> getEntityDiffsUsingReflection(UUID entityId, String entityType, Integer revisionNumber, List<? extends Entity> toDiff, List<Entity> latestEntityList) {
        Collection<EntityDiff> entityDiffCollection = new ArrayList<>();
        if (toDiff.size() == 2 && !latestEntityList.isEmpty()) {
            Entity first = toDiff.get(1);
            Entity second = toDiff.get(0);
            Entity third = latestEntityList.get(0);

            final List<EntityChange> entityChanges = m_dao.criteria(EntityChangeImpl.TYPE).
                    setComment("GetEntityChangeDetailsOperation").
                    add(Restrictions.eq("entityReference.id", entityId)).
                    add(Restrictions.eq("entityReference.type", entityType)).
                    add(Restrictions.eq("changeHistoryRevision.id", revisionNumber)).
                    add(Restrictions.isNull("descendantChange")). //only changes without a descendant change
                    list();
            if (entityChanges != null) {
                for (EntityChange ec : entityChanges) {
                    PooledString modifiedColumns = ec.getModifiedColumnNames();
                    if (modifiedColumns != null) {
                        StringTokenizer stokenizer = new StringTokenizer(modifiedColumns.getName(), ",");
                        while (stokenizer.hasMoreTokens()) {
                            // nullToEmpty and trim remove the spaces around each token before the
                            // provider looks up that column.
                            entityDiffCollection.add(m_entityDiffProvider.getEntityDiff(first, second, third, StringUtil.nullToEmpty(stokenizer.nextToken()).trim()));
                        }
                    }
                }
            }
        }

        final Collection returnValue = entityDiffCollection;
        if (returnValue == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetEntityChangeDetailsOperation", "getEntityDiffsUsingReflection"));
        }
        return returnValue;
    }
}
