/*
 * Read-only view of an agent resource. It gives how the resource is reached (host, port, SSL flag,
 * optional proxy host, port, protocol and customization), its agent status and shell, and the
 * pools it belongs to. It also gives which job step, if any, holds it exclusively. The port, step
 * count and step limit are nullable Integers.
 */
package com.ralvibex.commander.client.domain;

import java.util.SortedSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Resource
        extends Audited, Entity, Named {
    public AgentStatus getAgentStatus();

    public @NonNls @Nullable String getArtifactCacheDirectory();

    public @NonNls @Nullable String getDescription();

    /**
     * The exclusive holder is given as a job id string, a job name, a Long step id and a step
     * name, and any of them may be null.
     */
    public @NonNls @Nullable String getExclusiveJobId();

    public @NonNls @Nullable String getExclusiveJobName();

    public @Nullable Long getExclusiveJobStepId();

    public @NonNls @Nullable String getExclusiveJobStepName();

    public @NonNls @Nullable String getHostName();

    public @NonNls @Nullable String getLastRunTime();

    /**
     * Pool names come as a SortedSet, so they iterate in the set's sort order with no duplicates.
     */
    public SortedSet<String> getPools();

    public @Nullable Integer getPort();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getProxyCustomization();

    public @NonNls @Nullable String getProxyHostName();

    public @Nullable Integer getProxyPort();

    public @NonNls @Nullable String getProxyProtocol();

    /**
     * Repository names arrive as one string, not as a collection.
     */
    public @NonNls @Nullable String getRepositoryNames();

    public @NonNls @Nullable String getShell();

    public @Nullable Integer getStepCount();

    public @Nullable Integer getStepLimit();

    public @NonNls @Nullable String getWorkspaceName();

    public @Nullable Boolean isResourceDisabled();

    public @Nullable Boolean isUseSSL();

}
