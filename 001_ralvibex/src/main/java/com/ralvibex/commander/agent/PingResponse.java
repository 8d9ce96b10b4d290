/*
 * Holds the version text and the protocol number from an agent's ping answer, as AgentManager.ping
 * parses them; either one is null when the answer lacks that element.
 */
package com.ralvibex.commander.agent;

import org.jetbrains.annotations.Nullable;

/**
 * An agent's answer to a ping.
 */
public class PingResponse {
    @Nullable private final String m_version;
    @Nullable private final Integer m_protocolVersion;

    public PingResponse(@Nullable String version, @Nullable Integer protocolVersion) {
        m_version = version;
        m_protocolVersion = protocolVersion;
    }

    @Nullable
    public String getVersion() {
        return m_version;
    }

    @Nullable
    public Integer getProtocolVersion() {
        return m_protocolVersion;
    }
}
