package com.ralvibex.persistence;

import org.jetbrains.annotations.NotNull;

/**
 * What a path that names a whole collection of entities reaches, such as "/projects".
 */
public interface CollectionType {
    @NotNull
    EntityType getMemberType();
}
