package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * How an agent is reached: its host and port, directly or through a proxying agent, with or
 * without SSL, in which zone, and how its host is licensed.
 */
public interface AgentSettings {
    @Nullable
    String getHostName();

    void setHostName(@Nullable String hostName);

    @Nullable
    Integer getPort();

    void setPort(@Nullable Integer port);

    boolean getUseSSL();

    void setUseSSL(boolean useSSL);

    boolean getTrusted();

    void setTrusted(boolean trusted);

    @Nullable
    Zone getZone();

    void setZone(@Nullable Zone zone);

    @Nullable
    Agent.HostType getHostType();

    void setHostType(@Nullable Agent.HostType hostType);

    @Nullable
    String getProxyHostName();

    void setProxyHostName(@Nullable String proxyHostName);

    @Nullable
    Integer getProxyPort();

    void setProxyPort(@Nullable Integer proxyPort);

    @Nullable
    String getProxyProtocol();

    void setProxyProtocol(@Nullable String proxyProtocol);

    @Nullable
    String getProxyCustomization();

    void setProxyCustomization(@Nullable String proxyCustomization);

    @Nullable
    String getArtifactCacheDirectory();

    void setArtifactCacheDirectory(@Nullable String artifactCacheDirectory);
}
