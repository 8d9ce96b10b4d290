/*
 * Audit fields shared by many domain types; every value, the times included, is a nullable String.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.Nullable;

public interface Audited {
    @Nullable
    public String getCreateTime();

    @Nullable
    public String getLastModifiedBy();

    @Nullable
    public String getModifyTime();

    @Nullable
    public String getOwner();
}
