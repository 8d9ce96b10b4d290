/*
 * Ties a subclass's argument class to the artifact entity type and gives it an artifact factory;
 * the arguments may be any Arguments type, unlike the project-based bases, which require
 * ProjectArguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ArtifactFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an artifact.
 */
abstract class AbstractArtifactOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected ArtifactFactory m_artifactFactory;

    protected AbstractArtifactOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.artifact);
    }
}
