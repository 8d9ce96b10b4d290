package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A machine steps run on, through its agent. The host, port, SSL, proxy, zone and host type are
 * those of the agent.
 */
public interface Resource extends ProtectedEntity, Named, PropertySheetContainer {
    @Nullable
    AgentEntity getAgent();

    @Nullable
    String getHostName();

    /**
     * The agent's port, 0 for the default agent port, null without an agent.
     */
    @Nullable
    Integer getPort();

    boolean getUseSSL();

    boolean isTrusted();

    @Nullable
    String getProxyHostName();

    @Nullable
    Integer getProxyPort();

    @Nullable
    String getProxyCustomization();

    @Nullable
    Agent.HostType getHostType();

    @Nullable
    Zone getZone();

    boolean isDisabled();

    void setDisabled(@Nullable Boolean disabled);

    void setDescription(@Nullable String description);

    void setRepositoryNames(@Nullable String repositoryNames);

    /**
     * The shell the agent runs step commands with, null for the agent's default.
     */
    @Nullable
    String getShell();

    void setShell(@Nullable String shell);

    /**
     * The most steps that may run on it at once, null for no limit.
     */
    @Nullable
    Integer getStepLimit();

    void setStepLimit(@Nullable Integer stepLimit);

    @Nullable
    String getWorkspaceName();

    void setWorkspaceName(@Nullable String workspaceName);

    int getStepCount();

    /**
     * Whether a step runs on the resource.
     */
    boolean isInUse();

    @Nullable
    Job getJob();
}
