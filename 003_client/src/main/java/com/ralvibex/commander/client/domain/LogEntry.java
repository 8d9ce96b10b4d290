/*
 * Read-only log record adding category, message, severity, principal and time to Entity identity,
 * with the container and the subject each given both as a value and as a name.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface LogEntry
        extends Entity {
    public @NonNls @Nullable String getCategory();

    public @NonNls @Nullable String getContainer();

    public @NonNls @Nullable String getContainerName();

    /**
     * Deleted is a nullable Byte, not a Boolean, so callers must read its numeric value
     * themselves.
     */
    public @Nullable Byte getDeleted();

    public @NonNls @Nullable String getMessage();

    public @NonNls @Nullable String getPrincipal();

    public Severity getSeverity();

    public @NonNls @Nullable String getSubject();

    public @NonNls @Nullable String getSubjectName();

    public @NonNls @Nullable String getTime();

}
