/*
 * Points at a property by its owner's EntityReference and a nullable path string.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface PropertyReference {
    public EntityReference getOwner();

    public @NonNls @Nullable String getPath();

}
