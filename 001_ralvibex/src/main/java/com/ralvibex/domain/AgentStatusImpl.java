package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the server last learned of an agent: "unknown" before any contact, "alive" after an answer
 * (with the agent's version), "down" after a failure (with its code and message).
 */
@InfosetType(name = "agentState")
public class AgentStatusImpl {
    @NotNull private final String m_state;
    @Nullable private final String m_code;
    @Nullable private final String m_message;
    @Nullable private final String m_version;
    @Nullable private final Integer m_protocolVersion;
    @Nullable private final Date m_time;

    /**
     * The status of an agent not contacted yet.
     */
    public AgentStatusImpl() {
        this("unknown", null, null, null, null, null);
    }

    public AgentStatusImpl(@NotNull AgentStatusImpl status) {
        this(status.m_state, status.m_code, status.m_message, status.m_version, status.m_protocolVersion, status.m_time);
    }

    private AgentStatusImpl(@NotNull String state, @Nullable String code, @Nullable String message,
                            @Nullable String version, @Nullable Integer protocolVersion, @Nullable Date time) {
        m_state = state;
        m_code = code;
        m_message = message;
        m_version = version;
        m_protocolVersion = protocolVersion;
        m_time = time;
    }

    @NotNull
    public static AgentStatusImpl alive(@Nullable String version, @Nullable Integer protocolVersion) {
        return new AgentStatusImpl("alive", null, null, version, protocolVersion, new Date());
    }

    /**
     * @param code the step error code of the failure, e.g. AGENT_IO_CONNECTION_REFUSED
     */
    @NotNull
    public static AgentStatusImpl down(@NotNull String code, @Nullable String message) {
        return new AgentStatusImpl("down", code, message, null, null, new Date());
    }

    @Infoset
    @NotNull
    public String getState() {
        return m_state;
    }

    @Infoset
    public boolean isAlive() {
        return "alive".equals(m_state);
    }

    @Infoset
    @Nullable
    public String getCode() {
        return m_code;
    }

    @Infoset
    @Nullable
    public String getMessage() {
        return m_message;
    }

    @Infoset
    @Nullable
    public String getVersion() {
        return m_version;
    }

    @Infoset
    @Nullable
    public Integer getProtocolVersion() {
        return m_protocolVersion;
    }

    @Infoset
    @Nullable
    public Date getTime() {
        return m_time;
    }
}
