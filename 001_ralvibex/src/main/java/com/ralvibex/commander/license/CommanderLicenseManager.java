package com.ralvibex.commander.license;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.LicenseState;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseManager;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server's own licence, that of its "Server" feature, as it bears on the work: no licence can
 * be installed yet, so the state is that of none, which licenses no agent host, and jobs are not
 * launched.
 */
public class CommanderLicenseManager {
    private static final String SERVER_FEATURE = "Server";

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private LicenseFactory m_licenseFactory;
    @Lazywired
    private LicenseManager m_licenseManager;

    @Nullable private volatile Integer m_registeredHosts;
    @Nullable private volatile Integer m_applications;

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

    /**
     * The number of applications (not the revisions snapshots keep), counted once until
     * {@link #clearApplicationCount}.
     */
    public int getApplicationCount() {
        Integer applications = m_applications;
        if (applications == null) {
            applications = ((Number) m_dao.createQuery("select count(*) from Application a where a.revisionId is null")
                    .uniqueResult()).intValue();
            m_applications = applications;
        }
        return applications;
    }

    /**
     * Forgets the count of applications, after they changed, as by an import.
     */
    public void clearApplicationCount() {
        m_applications = null;
    }

    /**
     * @throws EcException NoAvailableLicenses, with the message, when no valid server licence is
     *                     stored
     */
    public void validateLicense(@NotNull OperationContext<?, ?> context, @NotNull String message) {
        if (m_licenseFactory.findByFeature(SERVER_FEATURE).stream().noneMatch(m_licenseManager::isLicenseValid)) {
            throw EcException.code(ErrorCodes.NoAvailableLicenses).message(message).build();
        }
    }
}
