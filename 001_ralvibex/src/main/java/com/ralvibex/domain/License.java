package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;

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
}
