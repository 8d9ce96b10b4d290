package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored agent of a resource: where it listens and how it is reached.
 */
public interface AgentEntity extends Agent, Entity {
    @NotNull
    AgentSettings getSettings();

    @Nullable
    String getHostName();

    /**
     * The port, 0 for the server's default agent port.
     */
    int getPort();

    @Nullable
    String getProxyHostName();

    int getProxyPort();

    @Nullable
    Zone getZone();

    void setStatus(@NotNull AgentStatusImpl status);
}
