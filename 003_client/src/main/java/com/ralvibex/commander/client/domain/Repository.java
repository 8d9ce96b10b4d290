/*
 * Read-only repository record: URL, description, a nullable integer index, a disabled flag and a
 * property sheet id.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Repository
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getDescription();

    public Long getPropertySheetId();

    /**
     * The index is a boxed Integer that may be null, so unboxing needs a check.
     */
    public @Nullable Integer getRepositoryIndex();

    public @NonNls @Nullable String getUrl();

    public @Nullable Boolean isRepositoryDisabled();

}
