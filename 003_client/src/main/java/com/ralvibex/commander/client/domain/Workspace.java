/*
 * Declares accessors for a workspace's agent paths in drive, UNC and Unix form, its description
 * and its impersonation credential path, all nullable, plus a property sheet id and a nullable
 * disabled flag.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Workspace extends Audited, Entity, Named
{

    @NonNls
    @Nullable
    String getAgentDrivePath();

    @NonNls
    @Nullable
    String getAgentUncPath();

    @NonNls
    @Nullable
    String getAgentUnixPath();

    @NonNls
    @Nullable
    String getDescription();

    @NonNls
    @Nullable
    String getImpersonationCredentialPath();

    Long getPropertySheetId();

    @Nullable
    Boolean isWorkspaceDisabled();
}
