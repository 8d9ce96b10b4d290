/*
 * Reports licence usage figures, each read from a lazily wired collaborator at the time of the
 * call, with nothing cached here. Registered-host figures and the maxHosts limit come from the
 * commander licence manager's initialize result. The concurrent-host count comes from the agent
 * factory, and user figures come from the user licence manager.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.dao.AgentFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.commander.license.UserLicenseManager;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.Nullable;

/**
 * How much of what the licences allow is in use: agent hosts and users, each against its limit.
 */
public class LicenseUsage {
    @Lazywired
    private AgentFactory m_agentFactory;
    @Lazywired
    private CommanderLicenseManager m_commanderLicenseManager;
    @Lazywired
    private UserLicenseManager m_userLicenseManager;

    @Infoset
    public int getInUseRegisteredHosts() {
        // initialize() is called again by each getter, so two figures read in turn may come from
        // different results.
        return m_commanderLicenseManager.initialize().getInUseRegisteredHosts();
    }

    @Infoset
    public int getMaxRegisteredHosts() {
        return m_commanderLicenseManager.initialize().getMaxRegisteredHosts();
    }

    @Infoset
    public long getInUseConcurrentHosts() {
        // Counts the agents whose host type is CONCURRENT.
        return m_agentFactory.getCountOfHostType(Agent.HostType.CONCURRENT);
    }

    /**
     * The licence's "maxHosts", or null when it sets none.
     */
    @Infoset
    @Nullable
    public String getMaxConcurrentHosts() {
        // Returns null when the restriction map has no "maxHosts" key.
        return m_commanderLicenseManager.initialize().getRestrictions().get("maxHosts");
    }

    @Infoset
    public long getInUseUsers() {
        return m_userLicenseManager.getUsersInUse();
    }

    @Infoset
    public int getMaxUsers() {
        return m_userLicenseManager.getMaxUsers();
    }

    /**
     * Shown only in the AdminLicense view of the infoset.
     */
    @Infoset(views = UserLicenseManager.AdminLicense.class)
    @Nullable
    public String getAdminLicenseUser() {
        return m_userLicenseManager.getAdminLicenseUser();
    }
}
