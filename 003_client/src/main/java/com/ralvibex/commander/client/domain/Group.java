/*
 * Named, audited group with member user names, a provider name, a property sheet id and a nullable
 * mutability flag.
 */
package com.ralvibex.commander.client.domain;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Group extends Audited, Entity, Named {
    public Long getPropertySheetId();

    @Nullable
    @NonNls
    public String getProviderName();

    public Collection<String> getUserNames();

    @Nullable
    public Boolean isMutable();
}
