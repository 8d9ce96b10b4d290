package com.ralvibex.license;

import com.ralvibex.domain.License;

import org.jetbrains.annotations.NotNull;

/**
 * Where licences are read from.
 */
public interface LicenseSource {
    /**
     * The licences the source holds, in their order.
     */
    @NotNull
    Iterable<License> getLicenses() throws Exception;
}
