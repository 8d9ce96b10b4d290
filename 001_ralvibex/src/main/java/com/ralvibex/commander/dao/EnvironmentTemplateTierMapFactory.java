package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapImpl;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds and deletes the maps of applications' tiers to those of environment templates.
 */
public class EnvironmentTemplateTierMapFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new map of the application, not stored yet.
     *
     * @param name the map's name; null for "&lt;application&gt;-&lt;environmentTemplate&gt;"
     */
    @NotNull
    public EnvironmentTemplateTierMap create(@Nullable String name, @NotNull Application application,
                                             @NotNull EnvironmentTemplate environmentTemplate) {
        EnvironmentTemplateTierMap map = new EnvironmentTemplateTierMapImpl(
                name != null ? name : application.getName() + "-" + environmentTemplate.getName(), application,
                environmentTemplate);
        application.getEnvTemplateTierMaps().put(map.getName(), map);
        m_dao.assignKey(map);
        return map;
    }

    /**
     * The application's map for the environment template, or null.
     */
    @Nullable
    public EnvironmentTemplateTierMap find(@NotNull Application application,
                                           @NotNull EnvironmentTemplate environmentTemplate) {
        return application.getEnvTemplateTierMaps().values().stream()
                .filter(map -> map.getEnvironmentTemplate().equals(environmentTemplate)).findFirst().orElse(null);
    }

    /**
     * Deletes the map with its mappings; none (null) is nothing to delete.
     */
    public void delete(@Nullable EnvironmentTemplateTierMap map) {
        if (map != null) {
            map.getApplication().getEnvTemplateTierMaps().remove(map.getName());
            m_dao.delete(map);
        }
    }
}
