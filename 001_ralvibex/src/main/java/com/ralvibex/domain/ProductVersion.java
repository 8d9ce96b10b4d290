package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The version of a product, such as the server's.
 */
public interface ProductVersion {
    @NotNull
    String getProductVersion();
}
