/*
 * Read-only user account: email, full name, provider name, group names as a Collection, a mutable
 * flag and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface User
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getEmail();

    public @NonNls @Nullable String getFullUserName();

    public Collection<String> getGroups();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getProviderName();

    public @Nullable Boolean isMutable();

}
