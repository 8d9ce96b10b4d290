package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapImpl;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds and deletes the maps of applications' tiers to those of environments.
 */
public class TierMapFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new map of the application, not stored yet.
     *
     * @param name the map's name; null for "&lt;application&gt;-&lt;environment&gt;"
     */
    @NotNull
    public TierMap create(@Nullable String name, @NotNull Application application, @NotNull Environment environment) {
        TierMap map = new TierMapImpl(name != null ? name : application.getName() + "-" + environment.getName(),
                application, environment);
        application.getTierMaps().put(map.getName(), map);
        m_dao.assignKey(map);
        return map;
    }

    /**
     * The application's map of the name, or null (also for no name).
     */
    @Nullable
    public TierMap findByName(@NotNull Application application, @Nullable String name) {
        return name == null ? null : application.getTierMap(name);
    }

    /**
     * The application's map for the environment, or null.
     */
    @Nullable
    public TierMap find(@NotNull Application application, @NotNull Environment environment) {
        return application.getTierMaps().values().stream().filter(map -> map.getEnvironment().equals(environment))
                .findFirst().orElse(null);
    }

    /**
     * The application's map for the environment of the name in the project of the name, or null.
     */
    @Nullable
    public TierMap find(@NotNull Application application, @NotNull String environmentName,
                        @NotNull String environmentProjectName) {
        return application.getTierMaps().values().stream().filter(map -> map.getEnvironmentName().equals(environmentName)
                && map.getEnvironmentProjectName().equals(environmentProjectName)).findFirst().orElse(null);
    }

    /**
     * Checks that the map maps tiers of its application to tiers of its environment.
     *
     * @throws EcException InvalidArgument for a mapping that does not
     */
    public void validate(@NotNull TierMap map) {
        for (TierMapping mapping : map.getTierMappings().values()) {
            if (!mapping.getApplicationTier().getApplication().equals(map.getApplication())
                    || !mapping.getEnvironmentTier().getEnvironment().equals(map.getEnvironment())) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .message("Tier map '%s' maps application tier '%s' to environment tier '%s', which are not of its "
                                + "application and environment", map.getName(), mapping.getApplicationTierName(),
                                mapping.getEnvironmentTierName()).build();
            }
        }
    }

    /**
     * Checks that processes may run on the map's environment: it is enabled and, when asked to,
     * each tier mapped has a resource or a pool.
     *
     * @throws EcException InvalidArgument for a disabled environment, NoSuchResource for a mapped
     *                     tier without resources
     */
    public void validateEnvironment(@NotNull TierMap map, boolean requireResources) {
        if (!map.getEnvironment().isEnabled()) {
            throw EcException.code(ErrorCodes.InvalidArgument)
                    .message("Environment '%s' is disabled", map.getEnvironmentName()).build();
        }
        for (TierMapping mapping : map.getTierMappings().values()) {
            if (requireResources && mapping.getEnvironmentTier().getResources().isEmpty()
                    && mapping.getEnvironmentTier().getResourcePools().isEmpty()) {
                throw EcException.code(ErrorCodes.NoSuchResource)
                        .message("Environment tier '%s' of environment '%s' has no resources", mapping.getEnvironmentTierName(),
                                map.getEnvironmentName()).build();
            }
        }
    }

    /**
     * Deletes the map with its mappings; none (null) is nothing to delete.
     */
    public void delete(@Nullable TierMap map) {
        if (map != null) {
            map.getApplication().getTierMaps().remove(map.getName());
            m_dao.delete(map);
        }
    }
}
