package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapImpl;
import com.ralvibex.domain.EnvironmentTemplateTierMapping;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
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
     * Checks that the map maps tiers of its application to tiers of its environment template.
     *
     * @throws EcException InvalidArgument for a mapping that does not
     */
    public void validate(@NotNull EnvironmentTemplateTierMap map) {
        for (EnvironmentTemplateTierMapping mapping : map.getEnvTemplateTierMappings().values()) {
            if (!mapping.getApplicationTier().getApplication().equals(map.getApplication())
                    || !mapping.getEnvironmentTemplateTier().getEnvironmentTemplate().equals(map.getEnvironmentTemplate())) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .message("Environment template tier map '%s' maps application tier '%s' to template tier '%s', "
                                + "which are not of its application and template", map.getName(),
                                mapping.getApplicationTierName(), mapping.getEnvironmentTemplateTierName()).build();
            }
        }
    }

    /**
     * Checks, when asked to, that each template tier the map maps has resources or resource
     * templates, for the environment made from it.
     *
     * @throws EcException NoSuchResource for a mapped template tier without
     */
    public void validateEnvironmentTemplate(@NotNull EnvironmentTemplateTierMap map, boolean requireResources) {
        for (EnvironmentTemplateTierMapping mapping : map.getEnvTemplateTierMappings().values()) {
            EnvironmentTemplateTier tier = mapping.getEnvironmentTemplateTier();
            if (requireResources && tier.getResources().isEmpty() && tier.getResourceTemplateMappings().isEmpty()) {
                throw EcException.code(ErrorCodes.NoSuchResource)
                        .message("Template tier '%s' of environment template '%s' has no resources", tier.getName(),
                                map.getEnvironmentTemplateName()).build();
            }
        }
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
