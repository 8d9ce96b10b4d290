package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * An installed plugin: a version of a plugin key, whose procedures live in a project of its own.
 */
public interface Plugin extends ProtectedEntity, Named {
    @NotNull
    Project getProject();
}
