package com.ralvibex.license;

import org.jetbrains.annotations.NotNull;

/**
 * No valid licence for a product's feature is stored.
 */
public class NoSuchLicenseException extends Exception {
    public NoSuchLicenseException(@NotNull String message) {
        super(message);
    }
}
