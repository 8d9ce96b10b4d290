package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An installed plugin: a version of a plugin key, whose procedures live in a project of its own.
 * Of the versions of a key, the promoted one is the one in use.
 */
public interface Plugin extends ProtectedEntity, Named, ProjectRelative {
    @NotNull
    Project getProject();

    @NotNull
    @Override
    default Project getOwningProject() {
        return getProject();
    }

    @NotNull
    String getPluginKey();

    @NotNull
    String getPluginVersion();

    boolean isPromoted();

    /**
     * Makes this version the one in use of its key, or no longer so.
     */
    void updatePromoted(boolean promoted);

    void setAuthor(@Nullable String author);

    void setDescription(@Nullable String description);

    void setLabel(@Nullable String label);
}
