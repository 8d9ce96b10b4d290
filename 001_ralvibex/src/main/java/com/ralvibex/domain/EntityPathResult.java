package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * Where an entity is: the entity, and its path from the top through its containers.
 */
public interface EntityPathResult {
    @NotNull
    Entity getEntity();
}
