package com.ralvibex.commander.license;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.LicenseState;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's licence as it bears on the work: no licence can be installed yet, so the state is
 * that of none, which licenses no agent host.
 */
public class CommanderLicenseManager {
    @Lazywired
    private Dao m_dao;

    @Nullable private volatile Integer m_registeredHosts;

    @NotNull
    public LicenseState initialize() {
        Integer registeredHosts = m_registeredHosts;
        if (registeredHosts == null) {
            registeredHosts = ((Number) m_dao.createQuery("select count(distinct lower(a.settings.hostName)) from Agent a"
                    + " where a.settings.hostType = :type").setParameter("type", Agent.HostType.REGISTERED)
                    .uniqueResult()).intValue();
            m_registeredHosts = registeredHosts;
        }
        return new LicenseState(registeredHosts);
    }

    /**
     * Forgets the count of registered hosts, after resources changed.
     */
    public void clearHostCounts() {
        m_registeredHosts = null;
    }
}
