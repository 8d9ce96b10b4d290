/*
 * Server version details, all nullable: label, protocol version and version strings, plus an
 * Integer schema version.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ServerVersion {
    public @NonNls @Nullable String getLabel();

    public @NonNls @Nullable String getProtocolVersion();

    public @Nullable Integer getSchemaVersion();

    public @NonNls @Nullable String getVersion();
}
