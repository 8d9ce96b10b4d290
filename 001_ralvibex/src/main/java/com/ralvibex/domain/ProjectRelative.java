package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * An object that belongs to a project.
 */
public interface ProjectRelative extends Entity {
    @Nullable
    Project getOwningProject();
}
