package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A licence the product's maker has issued for one of its features.
 */
public interface License {
    @Infoset
    @NotNull
    String getProductName();

    @Infoset
    @NotNull
    String getFeatureName();

    @Infoset
    @Nullable
    String getCustomerName();

    /**
     * The licence's terms by name, such as "maxHosts".
     */
    @NotNull
    Map<String, String> getLicenseProperties();

    /**
     * Whether the licence lets concurrent hosts be turned into registered ones.
     */
    boolean isRegisteredHostLicenseCompatibilityEnabled();
}
