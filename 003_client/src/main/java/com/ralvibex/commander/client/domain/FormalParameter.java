/*
 * Named, audited declaration of a parameter: container, default value, description, type, and
 * flags for required and deferred expansion.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface FormalParameter extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getContainer();

    @Nullable
    @NonNls
    public String getDefaultValue();

    @Nullable
    @NonNls
    public String getDescription();

    @Nullable
    @NonNls
    public String getType();

    /**
     * Both flags are boxed Booleans that can be null, so test for null before treating them as
     * true or false.
     */
    @Nullable
    public Boolean isExpansionDeferred();

    @Nullable
    public Boolean isRequired();
}
