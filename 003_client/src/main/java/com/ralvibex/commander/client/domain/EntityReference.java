/*
 * An Entity id pair plus a nullable type string.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface EntityReference extends Entity {
    @Nullable
    @NonNls
    public String getType();
}
