/*
 * Read-only procedure record: description, default resource and workspace names, a job name
 * template, impersonation credential path, owning project's name and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Procedure
        extends Audited, Entity, Named {
    /**
     * Credential names come as a Set, so each name appears at most once.
     */
    public Set<String> getAttachedCredentials();

    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getImpersonationCredentialPath();

    public @NonNls @Nullable String getJobNameTemplate();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getResourceName();

    public @NonNls @Nullable String getWorkspaceName();

}
