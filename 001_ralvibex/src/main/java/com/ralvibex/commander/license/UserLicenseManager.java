package com.ralvibex.commander.license;

import com.ralvibex.context.Context;
import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.infoset.InfosetView;
import com.ralvibex.license.LicenseManager;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licences of users: each valid licence of the feature "User" lets "maxUsers" users work at
 * a time, and with them comes one admin licence, a place kept for an administrator when the others
 * are taken. The number the licences allow is kept until the licences change.
 */
public class UserLicenseManager {
    private static final String USER_FEATURE = "User";

    /**
     * The view of the licence usage that shows who holds the admin licence.
     */
    public interface AdminLicense extends InfosetView {
    }

    @Lazywired
    private LicenseFactory m_licenseFactory;
    @Lazywired
    private LicenseManager m_licenseManager;
    @Lazywired
    private SessionManager m_sessionManager;

    @Nullable private volatile Integer m_maxUsers;
    @Nullable private volatile String m_adminLicenseUser;

    /**
     * Gives the admin licence to the caller's user.
     *
     * @return the user who now holds it; empty when no valid user licence is stored, which leaves
     * no admin licence to give
     */
    @NotNull
    public String getAdminLicense(@NotNull Context<?> context) {
        if (getMaxUsers() == 0) {
            return "";
        }
        m_adminLicenseUser = context.getUserName();
        return m_adminLicenseUser;
    }

    /**
     * The user holding the admin licence, or null.
     */
    @Nullable
    public String getAdminLicenseUser() {
        return m_adminLicenseUser;
    }

    /**
     * How many users the valid user licences let work at a time.
     */
    public int getMaxUsers() {
        Integer maxUsers = m_maxUsers;
        if (maxUsers == null) {
            maxUsers = 0;
            for (LicenseEntity license : m_licenseFactory.findByFeature(USER_FEATURE)) {
                String max = license.getLicenseProperties().get("maxUsers");
                if (max != null && m_licenseManager.isLicenseValid(license)) {
                    maxUsers += Integer.parseInt(max.trim());
                }
            }
            m_maxUsers = maxUsers;
        }
        return maxUsers;
    }

    /**
     * How many users have a live session.
     */
    public long getUsersInUse() {
        return m_sessionManager.countUsers();
    }

    /**
     * Forgets what the licences allow, after they changed; the admin licence is given up.
     */
    public void clearCache() {
        m_maxUsers = null;
        m_adminLicenseUser = null;
    }
}
