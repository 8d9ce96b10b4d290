package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Agent;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the agents of the resources.
 */
public class AgentFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * The number of agents whose host is of the type.
     */
    public long getCountOfHostType(@NotNull Agent.HostType hostType) {
        return ((Number) m_dao.createQuery("select count(*) from Agent a where a.settings.hostType = :type")
                .setParameter("type", hostType).uniqueResult()).longValue();
    }
}
