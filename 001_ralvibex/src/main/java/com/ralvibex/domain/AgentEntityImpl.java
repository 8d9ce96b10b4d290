/*
 * Stores an agent's connection settings as an embedded value inside the agent's own row, and keeps
 * its status only in memory. The host, port, proxy and zone getters read through to the current
 * settings object. They turn a null port or proxy port into 0.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Embedded;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resource's agent: its settings are stored, its status is what the agent manager last found.
 */
@javax.persistence.Entity(name = "Agent")
@Table(name = "ec_agent")
public class AgentEntityImpl extends AbstractEntity implements AgentEntity {
    public static final EntityType TYPE = Type.agent;

    @Embedded
    private AgentSettingsImpl settings = new AgentSettingsImpl();
    /**
     * Transient, so it is never stored; a reloaded agent reads as "unknown" until setStatus runs
     * again.
     */
    @Transient
    private AgentStatusImpl status = new AgentStatusImpl();

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    /**
     * The stored settings themselves; copy them to change them through the agent manager.
     */
    @NotNull
    @Override
    public AgentSettings getSettings() {
        return settings;
    }

    public void setSettings(@NotNull AgentSettings settings) {
        // Builds a new settings object from the argument, so later changes to the caller's object
        // never reach the stored settings.
        this.settings = new AgentSettingsImpl(settings);
    }

    @Nullable
    @Override
    public String getHostName() {
        return settings.getHostName();
    }

    @Override
    public int getPort() {
        // A null stored port reads as 0, so callers never see null.
        return settings.getPort() == null ? 0 : settings.getPort();
    }

    @Nullable
    @Override
    public String getProxyHostName() {
        return settings.getProxyHostName();
    }

    @Override
    public int getProxyPort() {
        // Same rule as the port: an unset proxy port reads as 0.
        return settings.getProxyPort() == null ? 0 : settings.getProxyPort();
    }

    @Nullable
    @Override
    public Zone getZone() {
        return settings.getZone();
    }

    @NotNull
    @Override
    public AgentStatusImpl getStatus() {
        return status;
    }

    @Override
    public void setStatus(@NotNull AgentStatusImpl status) {
        this.status = status;
    }
}
