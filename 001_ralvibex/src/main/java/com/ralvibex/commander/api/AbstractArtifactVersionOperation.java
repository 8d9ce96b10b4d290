/*
 * Ties a subclass's argument class to the artifact version entity type and gives subclasses an
 * artifact version factory; it extends EntityCrudSupport directly, so no project factory comes
 * with it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ArtifactVersionFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an artifact version.
 */
abstract class AbstractArtifactVersionOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected ArtifactVersionFactory m_artifactVersionFactory;

    protected AbstractArtifactVersionOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.artifactVersion);
    }
}
