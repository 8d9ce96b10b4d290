/*
 * Persists one tier of a concrete environment, with a name that must be unique within that
 * environment. The tier links by many-to-many join tables to the resources and resource pools it
 * holds, each in a map keyed by name. addResource and addResourcePool key each entry by the
 * object's name at the time of the call. The infoset lists copy the keys, so changing them does
 * not touch the tier.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Column;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "EnvironmentTier")
@Table(name = "ec_environment_tier", uniqueConstraints = @UniqueConstraint(columnNames = {"environment_id", "name"}))
public class EnvironmentTierImpl extends AbstractPropertySheetContainer implements EnvironmentTier {
    public static final EntityType TYPE = Type.environmentTier;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private EnvironmentImpl environment;
    @Lob
    private String description;
    // There is no cascade, so removing a resource from this map only deletes its row in
    // ec_environment_tier_resource; the resource itself remains.
    @ManyToMany(targetEntity = ResourceImpl.class)
    @JoinTable(name = "ec_environment_tier_resource")
    @MapKey(name = "name")
    private Map<String, Resource> resources = new TreeMap<>();
    // Pools follow the same rule: removing one unlinks it without deleting it, and each key comes
    // from the pool's name property.
    @ManyToMany(targetEntity = ResourcePoolImpl.class)
    @JoinTable(name = "ec_environment_tier_pool")
    @MapKey(name = "name")
    private Map<String, ResourcePool> resourcePools = new TreeMap<>();

    protected EnvironmentTierImpl() {
    }

    public EnvironmentTierImpl(@NotNull Environment environment, @NotNull String name) {
        this.environment = (EnvironmentImpl) environment;
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Infoset
    @NotNull
    public String getEnvironmentName() {
        return environment.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return environment.getProject().getName();
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @NotNull
    @Override
    public Map<String, Resource> getResources() {
        return resources;
    }

    @NotNull
    @Override
    public Map<String, ResourcePool> getResourcePools() {
        return resourcePools;
    }

    @Infoset(name = "resourceNames", childName = "resourceName")
    @NotNull
    public List<String> getResourceNameList() {
        // The new list follows the map's key order, which is sorted while the map is the TreeMap
        // set at construction.
        return new ArrayList<>(resources.keySet());
    }

    @Infoset(name = "resourcePoolNames", childName = "resourcePoolName")
    @NotNull
    public List<String> getResourcePoolNameList() {
        return new ArrayList<>(resourcePools.keySet());
    }

    @Override
    public void addResource(@NotNull Resource resource) {
        // put replaces an entry with the same name, so adding a second resource named web1 drops
        // the link to the first one.
        resources.put(resource.getName(), resource);
    }

    @Override
    public void addResourcePool(@NotNull ResourcePool resourcePool) {
        // Likewise, a pool whose name is already present replaces the earlier pool under that key.
        resourcePools.put(resourcePool.getName(), resourcePool);
    }
}
