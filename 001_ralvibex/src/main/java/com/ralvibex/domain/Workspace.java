package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file area jobs write their directories and logs to, as seen from the agents: a Unix path, a
 * Windows drive path or UNC path. A local workspace is on each agent's own disk, a shared one
 * reached through its zone.
 */
public interface Workspace extends ProtectedEntity, Impersonatable, PropertySheetContainer, ZoneReferenceable {
    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    void setDisabled(@Nullable Boolean disabled);

    @Nullable
    String getAgentDrivePath();

    void setAgentDrivePath(@Nullable String path);

    @Nullable
    String getAgentUncPath();

    void setAgentUncPath(@Nullable String path);

    @Nullable
    String getAgentUnixPath();

    void setAgentUnixPath(@Nullable String path);

    boolean isLocal();

    void setLocal(@Nullable Boolean local);

    @Nullable
    Zone getZone();

    void setZone(@Nullable Zone zone);

    /**
     * The property of the workspace's own sheet, or null.
     */
    @Nullable
    Property<?> getProperty(@NotNull String name);
}
