package com.ralvibex.domain;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the parameters its callers pass, in display order.
 */
public interface FormalParameterContainer extends Entity {
    @NotNull
    Set<FormalParameter> getFormalParameters();

    @Nullable
    FormalParameter getFormalParameter(@NotNull String name);
}
