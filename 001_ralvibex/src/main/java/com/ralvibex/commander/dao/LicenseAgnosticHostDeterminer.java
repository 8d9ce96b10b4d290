package com.ralvibex.commander.dao;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the hosts that may be registered past the licence's limit. No setting names such hosts
 * here: no setting may let a host past the licence check, so none is licence-agnostic.
 */
public class LicenseAgnosticHostDeterminer {
    public boolean isLicenseAgnosticHost(@Nullable String hostName) {
        return false;
    }
}
