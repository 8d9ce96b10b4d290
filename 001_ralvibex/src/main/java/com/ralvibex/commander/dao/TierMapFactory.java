package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapImpl;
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
     * Deletes the map with its mappings; none (null) is nothing to delete.
     */
    public void delete(@Nullable TierMap map) {
        if (map != null) {
            map.getApplication().getTierMaps().remove(map.getName());
            m_dao.delete(map);
        }
    }
}
