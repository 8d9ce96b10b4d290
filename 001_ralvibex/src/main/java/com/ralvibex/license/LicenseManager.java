package com.ralvibex.license;

import com.ralvibex.domain.LicenseEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether a stored licence is in force.
 */
public class LicenseManager {
    /**
     * Whether the licence is in force. A licence is the product maker's when its signature verifies
     * with the maker's public key; that key is not part of this project, and no other may stand in
     * for it, so no licence verifies and none is in force.
     */
    public boolean isLicenseValid(@NotNull LicenseEntity license) {
        return false;
    }
}
