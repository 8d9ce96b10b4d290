package com.ralvibex.commander.dao;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.MarkedDeleter;
import com.ralvibex.domain.Zone;
import com.ralvibex.domain.ZoneImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Makes, finds and deletes zones; the zone "default", which every server has, is made at the
 * first start.
 */
public class ZoneFactory implements MarkedDeleter {
    public static final String DEFAULT_ZONE = "default";

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private PermissionAspect m_permissionAspect;

    /**
     * Makes the zone "default" when there is none.
     */
    public void createDefaultZone() {
        new TransactionTemplate(m_transactionManager).executeWithoutResult(status -> {
            if (findByName(DEFAULT_ZONE) == null) {
                create(DEFAULT_ZONE);
            }
        });
    }

    @NotNull
    public Zone create(@NotNull String name) {
        return m_dao.store(new ZoneImpl(name));
    }

    @Nullable
    public Zone findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.zone, name);
    }

    /**
     * @throws EcException AccessDenied when the caller may not modify the zone
     */
    public void checkModifyPrivilegeForZone(@NotNull Context<?> context, @Nullable Zone zone) {
        PermissionResult result = zone == null ? null : m_permissionAspect.evaluate(context, Privilege.modify, zone);
        if (result != null && result.isDenied()) {
            throw EcException.code(ErrorCodes.AccessDenied).message(m_permissionAspect.getAccessDeniedMessage(result))
                    .build();
        }
    }

    /**
     * The names of the resources in each zone, loaded at once for a list of zones.
     */
    @NotNull
    public Object preloadRelations() {
        Map<UUID, Set<String>> resourceNames = new HashMap<>();
        List<?> rows = m_dao.createQuery("select r.agent.settings.zone.id, r.name from Resource r").list();
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            resourceNames.computeIfAbsent((UUID) columns[0], id -> new TreeSet<>()).add((String) columns[1]);
        }
        return resourceNames;
    }

    /**
     * The zone as listed: with the names of its resources, which the relations give.
     *
     * @param relations what {@link #preloadRelations()} gave
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Zone createProxy(@NotNull Zone zone, @NotNull Object relations) {
        ((ZoneImpl) zone).setResourceNames(((Map<UUID, Set<String>>) relations).getOrDefault(zone.getId(), Set.of()));
        return zone;
    }

    /**
     * Deletes the zones marked for deletion; their agents, workspaces and repositories move to the
     * zone "default".
     */
    @Override
    public boolean deleteMarked() {
        Zone defaultZone = findByName(DEFAULT_ZONE);
        List<?> zones = m_dao.criteria(ZoneImpl.class).add(Restrictions.isNotNull("deleted")).list();
        for (Object zone : zones) {
            for (String update : new String[] {"update Agent set settings.zone = :to where settings.zone = :from",
                "update Workspace set zone = :to where zone = :from", "update Repository set zone = :to where zone = :from"}) {
                m_dao.createQuery(update).setParameter("to", defaultZone).setParameter("from", zone).executeUpdate();
            }
            m_dao.delete(zone);
        }
        return !zones.isEmpty();
    }

    @NotNull
    @Override
    public EntityType getDeletedType() {
        return ZoneImpl.TYPE;
    }

    /**
     * Waits until the zone is gone, each look in a transaction of its own.
     *
     * @param timeout seconds to wait at most, or null to wait until it is
     */
    public void waitForDeleteToComplete(@Nullable Long timeout, @NotNull UUID zoneId) throws InterruptedException {
        waitForDelete(m_transactionManager, m_dao, ZoneImpl.class, timeout, zoneId);
    }

    /**
     * Waits until the entity of the class and id is gone, each look in a transaction of its own.
     *
     * @param timeout seconds to wait at most, or null to wait until it is
     */
    static void waitForDelete(@NotNull PlatformTransactionManager transactionManager, @NotNull Dao dao,
                              @NotNull Class<?> type, @Nullable Long timeout, @NotNull UUID id) throws InterruptedException {
        long deadline = timeout == null ? Long.MAX_VALUE : System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeout);
        TransactionTemplate transaction = new TransactionTemplate(transactionManager);
        transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        while (transaction.execute(status -> dao.get(type, id)) != null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
    }
}
