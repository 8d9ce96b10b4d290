package com.ralvibex.commander.license;

import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseManager;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * The server's own licence: that of its "Server" feature.
 */
public class CommanderLicenseManager {
    private static final String SERVER_FEATURE = "Server";

    @Lazywired
    private LicenseFactory m_licenseFactory;
    @Lazywired
    private LicenseManager m_licenseManager;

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
