/*
 * Named, audited entity with a user name and password, a project name, a description and a
 * property sheet id; all of its strings are nullable.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Credential extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getDescription();

    @Nullable
    @NonNls
    public String getPassword();

    @Nullable
    @NonNls
    public String getProjectName();

    public Long getPropertySheetId();

    @Nullable
    @NonNls
    public String getUserName();
}
