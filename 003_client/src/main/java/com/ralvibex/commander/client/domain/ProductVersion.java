/*
 * Single nullable string giving the product version.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ProductVersion {
    public @NonNls @Nullable String getProductVersion();

}
