package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.EnvironmentTierImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Makes, renames and deletes the tiers of environments and changes their resources and pools.
 */
public class EnvironmentTierFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;

    /**
     * A new stored tier of the environment.
     */
    @NotNull
    public EnvironmentTier create(@NotNull Environment environment, @NotNull String name) {
        EnvironmentTier tier = m_dao.store(new EnvironmentTierImpl(environment, name));
        environment.getEnvironmentTiers().put(name, tier);
        return tier;
    }

    /**
     * @throws EcException when another tier of the environment has the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull EnvironmentTier tier, @NotNull String newName) {
        m_entityLocator.checkNewName(context, tier, newName);
        tier.getEnvironment().getEnvironmentTiers().remove(tier.getName());
        ((EnvironmentTierImpl) tier).setName(newName);
        tier.getEnvironment().getEnvironmentTiers().put(newName, tier);
    }

    public void delete(@NotNull EnvironmentTier tier) {
        tier.getEnvironment().getEnvironmentTiers().remove(tier.getName());
        m_dao.delete(tier);
    }

    public void addResource(@NotNull EnvironmentTier tier, @NotNull Resource resource) {
        addResource(tier, resource, false);
    }

    /**
     * @param suppressDuplicate whether a resource the tier has already is passed over rather than
     *                          refused
     * @throws EcException AlreadyAddedToTier when the tier has the resource
     */
    public void addResource(@NotNull EnvironmentTier tier, @NotNull Resource resource, boolean suppressDuplicate) {
        if (tier.getResources().containsValue(resource)) {
            if (suppressDuplicate) {
                return;
            }
            throw EcException.code(ErrorCodes.AlreadyAddedToTier)
                    .message("Resource '%s' is already in environment tier '%s'", resource.getName(), tier.getName()).build();
        }
        tier.addResource(resource);
    }

    public void addResourcePool(@NotNull EnvironmentTier tier, @NotNull ResourcePool pool) {
        tier.addResourcePool(pool);
    }

    /**
     * @return whether the tier had the resource
     */
    public boolean removeResource(@NotNull EnvironmentTier tier, @NotNull Resource resource) {
        return tier.getResources().values().remove(resource);
    }

    /**
     * @return whether the tier had the pool
     */
    public boolean removeResourcePool(@NotNull EnvironmentTier tier, @NotNull ResourcePool pool) {
        return tier.getResourcePools().values().remove(pool);
    }
}
