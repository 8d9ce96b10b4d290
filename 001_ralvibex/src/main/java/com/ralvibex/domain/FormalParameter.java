/*
 * Defines the editable attributes of a declared parameter: its type, default value, description,
 * label, whether it is required and whether its expansion is deferred. It also reports whether the
 * parameter is still transient.
 */
package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A parameter a procedure, or another container, declares.
 */
public interface FormalParameter extends ProtectedEntity, Named {
    @Nullable
    String getType();

    void setType(@Nullable String type);

    void setDefaultValue(@Nullable String defaultValue);

    @Nullable
    String getDefaultValue();

    void setDescription(@Nullable String description);

    boolean isRequired();

    void setRequired(boolean required);

    void setExpansionDeferred(boolean expansionDeferred);

    void setLabel(@Nullable String label);

    boolean isTransient();
}
