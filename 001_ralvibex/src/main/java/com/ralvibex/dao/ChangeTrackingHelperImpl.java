package com.ralvibex.dao;

import com.ralvibex.domain.ChangeHistoryRevision;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityChangeImpl;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.PooledString;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.Trackable;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.hibernate.action.spi.BeforeTransactionCompletionProcess;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.EntityEntry;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.boot.internal.EnversService;
import org.hibernate.envers.event.spi.EnversPostDeleteEventListenerImpl;
import org.hibernate.envers.event.spi.EnversPostInsertEventListenerImpl;
import org.hibernate.envers.event.spi.EnversPostUpdateEventListenerImpl;
import org.hibernate.envers.event.spi.EnversPreUpdateEventListenerImpl;
import org.hibernate.envers.internal.entities.mapper.ExtendedPropertyMapper;
import org.hibernate.envers.internal.synchronization.work.AddWorkUnit;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventSource;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.PostDeleteEvent;
import org.hibernate.event.spi.PostInsertEvent;
import org.hibernate.event.spi.PostUpdateEvent;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.service.ServiceRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records the changes of tracked objects with Envers while auditing is enabled. An audited entity
 * that is trackable is recorded while it is tracked, and in the change that ends its tracking; any
 * other while its project is tracked. Each recorded change also becomes an entity change with the
 * entity's paths before and after and the properties it changed, and each container of the entity
 * up to its project gets an entity change that points at it. A change that only turns tracking on
 * or off is an auditing change of the project, and no entity change of the objects in it.
 */
public class ChangeTrackingHelperImpl implements ChangeTrackingHelper {
    private static final String TRACKED = "tracked";

    @NotNull private final EnversService m_envers;
    /**
     * The changes of each revision that are not written yet, until its transaction completes.
     */
    @NotNull private final Map<ChangeHistoryRevision, List<Change>> m_pending = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * The one object of each revision whose entity changes are written, for the revisions whose
     * other changes are not.
     */
    @NotNull private final Map<ChangeHistoryRevision, EntityReference> m_kept = Collections.synchronizedMap(new WeakHashMap<>());
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private DatabaseProperties m_databaseProperties;
    @Lazywired
    private TrackableHelper m_trackableHelper;
    @Lazywired
    private TypeManager m_typeManager;

    /**
     * Registers the recording with the session factory, whose Envers listeners are not registered
     * by Envers itself.
     */
    public ChangeTrackingHelperImpl(@NotNull SessionFactory sessionFactory) {
        ServiceRegistry services = sessionFactory.unwrap(SessionFactoryImplementor.class).getServiceRegistry();
        m_envers = services.getService(EnversService.class);
        EventListenerRegistry listeners = services.getService(EventListenerRegistry.class);
        listeners.appendListeners(EventType.PRE_UPDATE, new EnversPreUpdateEventListenerImpl(m_envers));
        listeners.appendListeners(EventType.POST_INSERT, new EnversPostInsertEventListenerImpl(m_envers) {
            @Override
            public void onPostInsert(PostInsertEvent event) {
                if (isRecorded(event.getPersister(), event.getEntity(), null)) {
                    super.onPostInsert(event);
                    record(event.getSession(), event.getPersister(), (Entity) event.getEntity(), null, event.getState());
                }
            }
        });
        listeners.appendListeners(EventType.POST_UPDATE, new EnversPostUpdateEventListenerImpl(m_envers) {
            @Override
            public void onPostUpdate(PostUpdateEvent event) {
                if (isRecorded(event.getPersister(), event.getEntity(), event.getOldState())) {
                    super.onPostUpdate(event);
                    record(event.getSession(), event.getPersister(), (Entity) event.getEntity(), event.getOldState(),
                            event.getState());
                }
            }
        });
        listeners.appendListeners(EventType.POST_DELETE, new EnversPostDeleteEventListenerImpl(m_envers) {
            @Override
            public void onPostDelete(PostDeleteEvent event) {
                if (isRecorded(event.getPersister(), event.getEntity(), null)) {
                    super.onPostDelete(event);
                    record(event.getSession(), event.getPersister(), (Entity) event.getEntity(), event.getDeletedState(), null);
                }
            }
        });
    }

    @NotNull
    @Override
    public AuditReader getAuditReader() {
        return AuditReaderFactory.get(m_dao.getSession());
    }

    @Override
    public void suppressEntityChangesExceptFor(@NotNull EntityReference reference) {
        EventSource session = m_dao.getSession().unwrap(EventSource.class);
        m_kept.put((ChangeHistoryRevision) m_envers.getAuditProcessManager().get(session)
                .getCurrentRevisionData(session, true), reference);
    }

    @Override
    public void handleAuditingEnabled(@NotNull Project project, boolean propagate) {
        m_trackableHelper.setTracked(project, true, propagate);
        if (isAuditingEnabled()) {
            m_trackableHelper.forEachObject(project, this::recordState);
        }
    }

    @Override
    public void handleAuditingDisabled(@NotNull Project project, boolean propagate) {
        m_trackableHelper.setTracked(project, false, propagate);
    }

    private boolean isAuditingEnabled() {
        return Boolean.valueOf(m_databaseProperties.getAuditingEnabled());
    }

    /**
     * Records the state of a stored entity as added in the current revision, which closes any
     * state recorded before (identifiers may be reused), so that its history starts again here.
     */
    private void recordState(@NotNull Entity entity) {
        SessionImplementor session = m_dao.getSession().unwrap(SessionImplementor.class);
        EntityEntry entry = session.getPersistenceContext().getEntry(entity);
        if (entry != null && entry.isExistsInDatabase() && m_envers.getEntitiesConfigurations().isVersioned(entry.getEntityName())) {
            EntityPersister persister = entry.getPersister();
            m_envers.getAuditProcessManager().get((EventSource) session).addWorkUnit(new AddWorkUnit(session,
                    entry.getEntityName(), m_envers, entry.getId(), persister, persister.getPropertyValues(entity)));
        }
    }

    /**
     * @param oldState the state before an update or a deletion
     */
    private boolean isRecorded(@NotNull EntityPersister persister, @NotNull Object entity, @Nullable Object[] oldState) {
        if (!m_envers.getEntitiesConfigurations().isVersioned(persister.getEntityName()) || !isAuditingEnabled()) {
            return false;
        }
        if (entity instanceof Trackable) {
            Integer tracked = persister.getEntityMetamodel().getPropertyIndexOrNull(TRACKED);
            return ((Trackable) entity).isTracked() || oldState != null && tracked != null && Boolean.TRUE.equals(oldState[tracked]);
        }
        for (Entity object = (Entity) entity; object != null; object = containerOf(object)) {
            if (object instanceof Project) {
                return ((Project) object).isTracked();
            }
        }
        return false;
    }

    /**
     * Notes the entity change of an insert (no old state), update or deletion (no new state), to be
     * written when the transaction completes.
     */
    private void record(@NotNull EventSource session, @NotNull EntityPersister persister, @NotNull Entity entity,
                        @Nullable Object[] oldState, @Nullable Object[] state) {
        List<String> columns = new ArrayList<>();
        if (oldState != null && state != null) {
            ExtendedPropertyMapper mapper = m_envers.getEntitiesConfigurations().get(persister.getEntityName()).getPropertyMapper();
            String[] names = persister.getPropertyNames();
            for (int index = 0; index < names.length; index++) {
                if (mapper.map(session, new HashMap<>(), new String[] {names[index]}, new Object[] {state[index]},
                        new Object[] {oldState[index]})) {
                    columns.add(names[index]);
                }
            }
        }
        boolean auditingChanged = columns.equals(List.of(TRACKED));
        if (oldState != null && state != null && columns.isEmpty() || auditingChanged && !(entity instanceof Project)) {
            return;
        }
        Integer name = persister.getEntityMetamodel().getPropertyIndexOrNull("name");
        String path = pathOf(entity, null);
        String before = oldState == null ? null : state != null && name != null && !Objects.equals(oldState[name], state[name])
                ? pathOf(entity, (String) oldState[name]) : path;
        Change change = new Change(EntityReference.to(entity), before, state == null ? null : path,
                columns.isEmpty() ? null : String.join(",", columns), auditingChanged);
        for (Entity container = containerOf(entity); container != null;
             container = container instanceof Project ? null : containerOf(container)) {
            if (!(container instanceof PropertySheet)) {
                change.m_containers.add(new Pair<>(EntityReference.to(container), pathOf(container, null)));
            }
        }
        ChangeHistoryRevision revision = (ChangeHistoryRevision) m_envers.getAuditProcessManager().get(session)
                .getCurrentRevisionData(session, false);
        m_pending.computeIfAbsent(revision, key -> {
            session.getActionQueue().registerProcess((BeforeTransactionCompletionProcess) done -> write(done, key));
            return new ArrayList<>();
        }).add(change);
    }

    /**
     * Writes the entity changes of the revision, after Envers has written the revision.
     */
    private void write(@NotNull SessionImplementor session, @NotNull ChangeHistoryRevision revision) {
        List<Change> changes = m_pending.remove(revision);
        EntityReference kept = m_kept.remove(revision);
        if (changes == null || revision.getId() == null) {
            return;
        }
        Map<String, PooledString> pool = new HashMap<>();
        for (Change change : changes) {
            if (kept != null && !kept.equals(change.m_reference)) {
                continue;
            }
            EntityChangeImpl primary = save(session, new EntityChangeImpl(change.m_reference, revision, null,
                    pooled(session, pool, change.m_beforePath), pooled(session, pool, change.m_afterPath),
                    pooled(session, pool, change.m_modifiedColumnNames), change.m_auditingChanged));
            for (Pair<EntityReference, String> container : change.m_containers) {
                PooledString path = pooled(session, pool, container.getSecond());
                save(session, new EntityChangeImpl(container.getFirst(), revision, primary, path, path, null, false));
            }
        }
        session.flush();
    }

    @NotNull
    private EntityChangeImpl save(@NotNull SessionImplementor session, @NotNull EntityChangeImpl change) {
        m_dao.assignKey(change);
        session.save(change);
        return change;
    }

    /**
     * The stored string of that text, stored now when there is none.
     */
    @Nullable
    private static PooledString pooled(@NotNull SessionImplementor session, @NotNull Map<String, PooledString> pool,
                                       @Nullable String text) {
        return text == null ? null : pool.computeIfAbsent(text, key -> {
            PooledString stored = (PooledString) session.createQuery("from PooledString where name = :name")
                    .setParameter("name", key).setMaxResults(1).setComment("ChangeTrackingHelperImpl.pooled").uniqueResult();
            if (stored == null) {
                stored = new PooledString(key);
                session.save(stored);
            }
            return stored;
        });
    }

    /**
     * The path of the entity, as a property path names it, with another name of its own if given:
     * "/projects/P/procedures/Q/procedureSteps/S", a property "/projects/P/sheet/name". A sheet's
     * path is that of the property that holds it, else that of its owner.
     */
    @NotNull
    private String pathOf(@NotNull Entity entity, @Nullable String name) {
        if (entity instanceof PropertySheet) {
            Object holder = m_dao.criteria(PropertySheetPropertyImpl.class).add(Restrictions.eq("propertySheet", entity))
                    .setFlushMode(FlushMode.MANUAL).setComment("ChangeTrackingHelperImpl.pathOf").uniqueResult();
            if (holder != null) {
                return pathOf((Entity) holder, null);
            }
        }
        Entity container = containerOf(entity);
        String parent = container == null ? "" : pathOf(container, null);
        if (entity instanceof PropertySheet) {
            return parent;
        }
        String segment = name != null ? name : m_typeManager.getFactory(entity).getName(entity);
        return parent + "/" + (entity instanceof Property ? segment : entity.getEntityType().getName() + "s/" + segment);
    }

    @Nullable
    private Entity containerOf(@NotNull Entity entity) {
        return m_typeManager.getFactory(entity).getContainer(entity);
    }

    /**
     * A change noted for its revision.
     */
    private static final class Change {
        @NotNull private final EntityReference m_reference;
        @Nullable private final String m_beforePath;
        @Nullable private final String m_afterPath;
        @Nullable private final String m_modifiedColumnNames;
        private final boolean m_auditingChanged;
        /**
         * The containers of the entity, with their paths.
         */
        @NotNull private final List<Pair<EntityReference, String>> m_containers = new ArrayList<>();

        Change(@NotNull EntityReference reference, @Nullable String beforePath, @Nullable String afterPath,
               @Nullable String modifiedColumnNames, boolean auditingChanged) {
            m_reference = reference;
            m_beforePath = beforePath;
            m_afterPath = afterPath;
            m_modifiedColumnNames = modifiedColumnNames;
            m_auditingChanged = auditingChanged;
        }
    }
}
