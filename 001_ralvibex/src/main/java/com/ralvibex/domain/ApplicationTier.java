package com.ralvibex.domain;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tier of an application: the components deployed together, mapped to a tier of an environment.
 */
public interface ApplicationTier extends ProtectedEntity, Named, Described, ProjectRelative {
    @NotNull
    Application getApplication();

    @NotNull
    @Override
    default Project getOwningProject() {
        return getApplication().getProject();
    }

    /**
     * The revision its application's copy keeps, null for the tier of an application itself.
     */
    @Nullable
    default UUID getRevisionId() {
        return getApplication().getRevisionId();
    }

    /**
     * The components of the tier, by name.
     */
    @NotNull
    Map<String, Component> getComponents();

    void addComponent(@NotNull Component component);

    void removeComponent(@NotNull Component component);

    boolean isTransient();
}
