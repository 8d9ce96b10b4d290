/*
 * Named property that may hold a string value or a nested PropertySheet. isSheetProperty() and
 * isStringProperty() tell which one it is, and the name-taking overloads look up a child by name.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Property
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getPath();

    public @Nullable PropertySheet getPropertySheet();

    public @Nullable PropertySheet getPropertySheet(@NonNls String name);

    public @NonNls @Nullable String getValue();

    public @NonNls @Nullable String getValue(@NonNls String name);

    public @Nullable Boolean isExpandable();

    /**
     * Primitive boolean, unlike isExpandable(), so these two checks never return null.
     */
    public boolean isSheetProperty();

    public boolean isStringProperty();

}
