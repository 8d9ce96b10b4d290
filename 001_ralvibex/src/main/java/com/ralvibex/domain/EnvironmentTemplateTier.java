package com.ralvibex.domain;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tier of an environment template: resources that environments made from it get clones of, and
 * resource templates with how many resources each makes for them.
 */
public interface EnvironmentTemplateTier extends ProtectedEntity, Named, PropertySheetContainer, ProjectRelative {
    @NotNull
    EnvironmentTemplate getEnvironmentTemplate();

    @NotNull
    @Override
    default Project getOwningProject() {
        return getEnvironmentTemplate().getProject();
    }

    void setDescription(@Nullable String description);

    /**
     * The resources by name.
     */
    @NotNull
    Map<String, Resource> getResources();

    @NotNull
    Set<String> getResourceNames();

    @NotNull
    Set<EnvTemplTierResourceTemplMapping> getResourceTemplateMappings();

    /**
     * The mapping of that name, "&lt;tier&gt;-&lt;resource template&gt;", or null.
     */
    @Nullable
    EnvTemplTierResourceTemplMapping getResourceTemplateMapping(@NotNull String name);

    @NotNull
    Set<String> getResourceTemplateNames();

    /**
     * Shows the resource template with the tier, when it is rendered; not stored.
     */
    void setResourceTemplate(@Nullable ResourceTemplate resourceTemplate);
}
