package com.ralvibex.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.SystemObjectImpl;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The server's system objects, made when first asked for. Each top-level entity type has one whose
 * access list its entities inherit; all of them inherit from "server".
 */
public class SystemObjectFactory {
    public static final String SERVER = "server";

    private static final Map<EntityType, String> s_containers = Map.ofEntries(
            Map.entry(Type.project, "projects"), Map.entry(Type.resource, "resources"),
            Map.entry(Type.resourcePool, "resources"), Map.entry(Type.workspace, "workspaces"),
            Map.entry(Type.zone, "zonesAndGateways"), Map.entry(Type.gateway, "zonesAndGateways"),
            Map.entry(Type.user, "directory"), Map.entry(Type.group, "directory"),
            Map.entry(Type.directoryProvider, "directory"), Map.entry(Type.emailConfig, "emailConfigs"),
            Map.entry(Type.plugin, "plugins"), Map.entry(Type.repository, "repositories"),
            Map.entry(Type.artifact, "artifacts"), Map.entry(Type.artifactVersion, "artifacts"),
            Map.entry(Type.license, "licensing"));

    /**
     * Every system object, made as the server starts.
     */
    private static final List<String> s_names = List.of(SERVER, "admin", "artifacts", "directory", "emailConfigs",
            "forceAbort", "hooks", "licensing", "log", "plugins", "priority", "projects", "repositories", "resources",
            "test", "workspaces", "zonesAndGateways");

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    /**
     * Makes the system objects that do not exist yet.
     */
    public void createSystemObjects() {
        new TransactionTemplate(m_transactionManager).executeWithoutResult(status -> s_names.forEach(this::findByType));
    }

    @NotNull
    public SystemObject findByType(@NotNull Enum<?> type) {
        return findByType(type.name());
    }

    @NotNull
    public SystemObject findByType(@NotNull String name) {
        SystemObject object = (SystemObject) m_dao.criteria(SystemObjectImpl.class)
                .add(Restrictions.eq("name", name)).uniqueResult();
        return object != null ? object : m_dao.store(new SystemObjectImpl(name));
    }

    /**
     * The system object that top-level entities of the type belong to, "server" for the rest.
     */
    @NotNull
    public SystemObject findForType(@NotNull EntityType type) {
        return findByType(s_containers.getOrDefault(type, SERVER));
    }
}
