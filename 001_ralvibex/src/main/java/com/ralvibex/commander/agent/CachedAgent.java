package com.ralvibex.commander.agent;

import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentStatusImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An agent as the agent manager knows it between requests: where it is reached and what the last
 * request to it found.
 */
public class CachedAgent implements Agent {
    @Nullable private final String m_url;
    @NotNull private volatile AgentStatusImpl m_status = new AgentStatusImpl();

    /**
     * @param url the agent's base URL, e.g. "http://build1:7800", or null for a resource without a
     *            host
     */
    public CachedAgent(@Nullable String url) {
        m_url = url;
    }

    @Nullable
    public String getUrl() {
        return m_url;
    }

    @NotNull
    @Override
    public AgentStatusImpl getStatus() {
        return m_status;
    }

    void setStatus(@NotNull AgentStatusImpl status) {
        m_status = status;
    }
}
