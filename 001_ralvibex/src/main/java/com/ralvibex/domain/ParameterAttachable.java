package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Something formal parameters of its container can be attached to, such as a credential
 * parameter given to a step.
 */
public interface ParameterAttachable extends Entity {
    void attachParameter(@NotNull FormalParameter parameter);

    /**
     * @return whether a parameter of that name was attached
     */
    boolean detachParameter(@NotNull String name);

    @Nullable
    FormalParameter getFormalParameter(@NotNull String name);
}
