package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.AgentStatusImpl;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierImpl;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.EnvironmentTierImpl;
import com.ralvibex.domain.GatewayImpl;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceImpl;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes resources.
 */
public class ResourceFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private AgentManager m_agentManager;
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;

    /**
     * A new stored resource, without an agent yet.
     */
    @NotNull
    public Resource create(@NotNull String name) {
        return m_dao.store(new ResourceImpl(name));
    }

    @Nullable
    public Resource findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.resource, name);
    }

    @NotNull
    public ResultsIterator<Resource> findAll() {
        return new ScrollableResultsIterator<>(m_dao.criteria(ResourceImpl.class).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The resources whose agent is on the host, the name compared without regard to case; none
     * for no host.
     */
    @NotNull
    public ResultsIterator<Resource> findByHost(@Nullable String hostName) {
        return new ScrollableResultsIterator<>(m_dao.criteria(ResourceImpl.class).createAlias("agent", "agent")
                .add(hostName == null ? Restrictions.sqlRestriction("1=0")
                        : Restrictions.eq("agent.settings.hostName", hostName).ignoreCase())
                .scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The names of the pools the resource is in, in a list the caller may change.
     */
    @NotNull
    public Collection<String> findPoolNamesForResourceName(@NotNull String name) {
        Collection<String> names = new ArrayList<>();
        Resource resource = findByName(name);
        if (resource != null) {
            ((ResourceImpl) resource).getPoolSet().forEach(pool -> names.add(pool.getName()));
        }
        return names;
    }

    /**
     * @throws EcException DuplicateResourceName when another resource has the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Resource resource, @NotNull String newName) {
        Resource other = findByName(newName);
        if (other != null && !other.equals(resource)) {
            throw EcException.code(ResourceImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Resource '%s' already exists", newName).build();
        }
        ((ResourceImpl) resource).setName(newName);
    }

    /**
     * Deletes the resource: it leaves its pools (an auto-delete pool left empty goes too) and the
     * gateways it is an end of.
     */
    public void delete(@NotNull Resource resource) {
        for (ResourcePool pool : new ArrayList<>(((ResourceImpl) resource).getPoolSet())) {
            m_resourcePoolFactory.removeResourceName(pool.getName(), resource.getName());
            if (pool.isAutoDelete() && pool.getResources().isEmpty()) {
                m_resourcePoolFactory.delete(pool);
            }
        }
        for (Class<?> tierClass : List.of(EnvironmentTierImpl.class, EnvironmentTemplateTierImpl.class)) {
            for (Object tier : m_dao.criteria(tierClass).createAlias("resources", "resource")
                    .add(Restrictions.eq("resource.id", resource.getId())).list()) {
                (tier instanceof EnvironmentTier ? ((EnvironmentTier) tier).getResources()
                        : ((EnvironmentTemplateTier) tier).getResources()).values().remove(resource);
            }
        }
        for (String end : new String[] {"resource1", "resource2"}) {
            for (Object gateway : m_dao.criteria(GatewayImpl.class).add(Restrictions.eq(end, resource)).list()) {
                if (end.equals("resource1")) {
                    ((GatewayImpl) gateway).setResource1(null);
                } else {
                    ((GatewayImpl) gateway).setResource2(null);
                }
            }
        }
        m_dao.delete(resource);
    }

    /**
     * The resources an environment tier may take: those in no pool provisioned from a template.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Collection<Entity> getAvailableResourcesForEnvironment() {
        return ((List<Resource>) m_dao.criteria(ResourceImpl.class).addOrder(Order.asc("name")).list()).stream()
                .filter(resource -> findAllDynamicResourcePoolsAResourceIsPartOf(resource).isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Whether the resource of the name is in a pool provisioned from a template.
     */
    public boolean isResourceDynamic(@NotNull String name) {
        Resource resource = findByName(name);
        return resource != null && !findAllDynamicResourcePoolsAResourceIsPartOf(resource).isEmpty();
    }

    /**
     * Whether the resource of the name is in a pool provisioned with an environment.
     */
    public boolean isResourceProvisionedFromEnvironmentTemplate(@NotNull String name) {
        Resource resource = findByName(name);
        return resource != null && ((ResourceImpl) resource).getPoolSet().stream()
                .anyMatch(pool -> ResourcePoolFactory.ENVIRONMENT_TEMPLATE_ORIGIN.equals(pool.getOrigin()));
    }

    /**
     * The pools provisioned from templates that the resource is in.
     */
    @NotNull
    public Collection<ResourcePool> findAllDynamicResourcePoolsAResourceIsPartOf(@NotNull Resource resource) {
        return ((ResourceImpl) resource).getPoolSet().stream().filter(m_resourcePoolFactory::isResourcePoolDynamic)
                .collect(Collectors.toList());
    }

    /**
     * The pool names of every resource, loaded at once for a list of resources.
     */
    @NotNull
    public Object preloadRelations() {
        Map<UUID, Set<String>> poolNames = new HashMap<>();
        List<?> rows = m_dao.createQuery("select r.id, p.name from ResourcePool p join p.resources r").list();
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            poolNames.computeIfAbsent((UUID) columns[0], id -> new TreeSet<>()).add((String) columns[1]);
        }
        return poolNames;
    }

    /**
     * The resource as listed: with the pool names the relations give and its agent's status.
     *
     * @param relations what {@link #preloadRelations()} gave
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Resource createProxy(@NotNull Resource resource, @NotNull Object relations) {
        ((ResourceImpl) resource).setPoolNames(((Map<UUID, Set<String>>) relations).getOrDefault(resource.getId(), Set.of()));
        if (resource.getAgent() != null) {
            resource.getAgent().setStatus(new AgentStatusImpl(m_agentManager.getAgent(resource).getStatus()));
        }
        return resource;
    }

    /**
     * Records on a resource made for an environment, from a template, the environment it serves:
     * its property "ec_environment" names the environment's project and the environment.
     */
    public void updateEnvironment(@NotNull Resource resource, @NotNull Environment environment) {
        PropertySheet sheet = resource.getPropertySheet() != null ? resource.getPropertySheet()
                : m_propertySheetFactory.create(resource);
        String value = environment.getProject().getName() + "/" + environment.getName();
        Property<?> existing = sheet.getProperty("ec_environment");
        if (existing instanceof StringProperty) {
            ((StringProperty) existing).setValue(value);
        } else {
            m_propertySheetFactory.add(sheet, new StringPropertyImpl("ec_environment", value));
        }
    }
}
