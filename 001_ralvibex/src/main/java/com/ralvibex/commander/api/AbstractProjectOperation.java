/*
 * Shared root of the project-based operation bases: it requires ProjectArguments, holds a project
 * factory, and lets each subclass either take project as its entity type or name its own types as
 * an array or a collection.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a project or on the objects in it; the project is the default entity
 * type.
 */
abstract class AbstractProjectOperation<A extends ProjectArguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected ProjectFactory m_projectFactory;

    /**
     * Calls the superclass's no-argument constructor, so no argument class or entity type is
     * passed from here.
     */
    protected AbstractProjectOperation() {
    }

    protected AbstractProjectOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.project);
    }

    protected AbstractProjectOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }

    protected AbstractProjectOperation(@NotNull Class<A> argClass, @NotNull Collection<EntityType> types) {
        super(argClass, types);
    }
}
