/*
 * Read-only project record: description, default resource and workspace names, plugin name,
 * attached credential names, impersonation credential path and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Project
        extends Audited, Entity, Named {
    public Set<String> getAttachedCredentials();

    /**
     * Deleted is a nullable Byte rather than a Boolean, as in LogEntry and Workflow.
     */
    public @Nullable Byte getDeleted();

    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getImpersonationCredentialPath();

    public @NonNls @Nullable String getPluginName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getResourceName();

    public @NonNls @Nullable String getWorkspaceName();

}
