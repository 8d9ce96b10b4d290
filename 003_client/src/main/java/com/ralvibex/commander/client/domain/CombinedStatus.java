/*
 * Status summary with an optional message and status string plus referenced properties; Job and
 * JobStep both expose one.
 */
package com.ralvibex.commander.client.domain;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface CombinedStatus {
    @Nullable
    @NonNls
    public String getMessage();

    public Collection<PropertyReference> getProperties();

    @Nullable
    @NonNls
    public String getStatus();
}
