/*
 * Read-only plugin record: author, description, label, plugin key and version strings, the owning
 * Project both as an object and by name, a promoted flag and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Plugin
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getAuthor();

    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getLabel();

    public @NonNls @Nullable String getPluginKey();

    public @NonNls @Nullable String getPluginVersion();

    public Project getProject();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    /**
     * Nullable Boolean, so promotion may be unset as well as true or false.
     */
    public @Nullable Boolean isPromoted();

}
