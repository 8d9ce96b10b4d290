package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.EnvironmentTierImpl;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourceImpl;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourcePoolImpl;
import com.ralvibex.domain.ResourceProvider;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds and deletes resource pools and changes their members. Pools and resources share
 * one set of names, since a step names either.
 */
public class ResourcePoolFactory {
    /**
     * The origin of the pools provisioned with an environment.
     */
    public static final String ENVIRONMENT_TEMPLATE_ORIGIN = "environmentTemplate";

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ResourceFactory m_resourceFactory;

    /**
     * A new stored pool.
     *
     * @throws EcException DuplicateResourceName when a resource has the name
     */
    @NotNull
    public ResourcePool create(@NotNull String name) {
        throwIfResourceExists(name);
        return m_dao.store(new ResourcePoolImpl(name));
    }

    @Nullable
    public ResourcePool findByName(@NotNull String name) {
        return m_dao.findEntityByName(Type.resourcePool, name);
    }

    /**
     * Deletes the pool; none (null) is nothing to delete.
     */
    public void delete(@Nullable ResourcePool pool) {
        if (pool != null) {
            for (Resource resource : pool.getResources()) {
                ((ResourceImpl) resource).getPoolSet().remove(pool);
            }
            pool.getResources().clear();
            for (Object tier : m_dao.criteria(EnvironmentTierImpl.class).createAlias("resourcePools", "pool")
                    .add(Restrictions.eq("pool.id", pool.getId())).list()) {
                ((EnvironmentTier) tier).getResourcePools().values().remove(pool);
            }
            m_dao.delete(pool);
        }
    }

    /**
     * @throws EcException DuplicateResourceName when a resource has the name
     */
    public void throwIfResourceExists(@NotNull String name) {
        if (m_resourceFactory.findByName(name) != null) {
            throw EcException.code(ErrorCodes.DuplicateResourceName)
                    .message("A resource named '%s' already exists", name).build();
        }
    }

    /**
     * Adds the resource to the pool, made first when there is none of that name.
     */
    public void addResourceNameAuto(@NotNull String poolName, @NotNull String resourceName) {
        addResourceNamesAuto(poolName, List.of(resourceName));
    }

    /**
     * Adds the resources that are not in the pool yet, at its end; the pool is made first when
     * there is none of that name.
     *
     * @throws EcException NoSuchResource for a name of no resource
     */
    @NotNull
    public ResourcePool addResourceNamesAuto(@NotNull String poolName, @NotNull Collection<String> resourceNames) {
        ResourcePool pool = findByName(poolName);
        if (pool == null) {
            pool = create(poolName);
        }
        for (String name : resourceNames) {
            Resource resource = m_resourceFactory.findByName(name);
            if (resource == null) {
                throw EcException.code(ErrorCodes.NoSuchResource).message("Resource '%s' does not exist", name).build();
            }
            if (!pool.getResources().contains(resource)) {
                pool.getResources().add(resource);
                ((ResourceImpl) resource).getPoolSet().add(pool);
            }
        }
        return pool;
    }

    public void removeResourceName(@NotNull String poolName, @NotNull String resourceName) {
        ResourcePool pool = findByName(poolName);
        if (pool != null) {
            removeResourceNames(pool, List.of(resourceName));
        }
    }

    /**
     * Removes the named resources from the pool; names not in it are passed over.
     */
    @NotNull
    public ResourcePool removeResourceNames(@NotNull ResourcePool pool, @NotNull Collection<String> resourceNames) {
        for (Iterator<Resource> members = pool.getResources().iterator(); members.hasNext(); ) {
            Resource resource = members.next();
            if (resourceNames.contains(resource.getName())) {
                members.remove();
                ((ResourceImpl) resource).getPoolSet().remove(pool);
            }
        }
        return pool;
    }

    /**
     * Makes the named resources, in that order, the pool's members.
     */
    public void setResourceNames(@NotNull ResourcePool pool, @NotNull Collection<String> resourceNames) {
        removeResourceNames(pool, new ArrayList<>(pool.getResourceNames()));
        addResourceNamesAuto(pool.getName(), resourceNames);
    }

    /**
     * Whether the pool was provisioned, from a resource template or with an environment; it stays
     * so when its template goes.
     */
    public boolean isResourcePoolDynamic(@NotNull ResourcePool pool) {
        return pool.getOrigin() != null;
    }

    /**
     * The pools an environment tier may take: those not provisioned, in name order; with the pool
     * usage, also those environment tiers hold already, else only the others.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Collection<Entity> getAvailableResourcePoolsForEnvironment(@NotNull Boolean includePoolUsage) {
        Collection<Object> used = includePoolUsage ? List.of() : m_dao.criteria(EnvironmentTierImpl.class)
                .createAlias("resourcePools", "pool").setProjection(Projections.property("pool.id")).list();
        return ((List<ResourcePool>) m_dao.criteria(ResourcePoolImpl.class).add(Restrictions.isNull("origin"))
                .addOrder(Order.asc("name")).list()).stream().filter(pool -> !used.contains(pool.getId()))
                .collect(Collectors.toList());
    }

    /**
     * What gives the resources of the pool.
     */
    @NotNull
    public ResourceProvider getResourceProvider(@NotNull String poolName) {
        ResourcePool pool = findByName(poolName);
        return new ResourceProvider() {
            @NotNull private List<Resource> m_resources = List.of();

            @Override
            public void prepare(@NotNull Context<?> context, @Nullable JobStep jobStep) {
                m_resources = pool == null ? List.of() : new ArrayList<>(pool.getResources());
            }

            @NotNull
            @Override
            public Iterator<Resource> iterator() {
                return m_resources.iterator();
            }
        };
    }
}
