package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an application or on the objects in it; the application is the default
 * entity type.
 */
abstract class AbstractApplicationOperation<A extends ApplicationArguments, R> extends AbstractProjectOperation<A, R> {
    protected AbstractApplicationOperation() {
    }

    protected AbstractApplicationOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.application);
    }

    protected AbstractApplicationOperation(@NotNull Class<A> argClass, @NotNull EntityType... types) {
        super(argClass, types);
    }
}
