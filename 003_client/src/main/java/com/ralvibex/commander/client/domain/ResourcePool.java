/*
 * Read-only resource pool record: member resource names as a SortedSet, the last resource used, an
 * ordering filter string, disabled and auto-delete flags, and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import java.util.SortedSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ResourcePool
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getLastResourceUsed();

    public @NonNls @Nullable String getOrderingFilter();

    public Long getPropertySheetId();

    public SortedSet<String> getResourceNames();

    public @Nullable Boolean isResourcePoolDisabled();

    public @Nullable Boolean isAutoDelete();
}
