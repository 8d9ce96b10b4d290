package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a release; the release is the entity type.
 */
abstract class AbstractReleaseOperation<A extends ReleaseArguments, R> extends AbstractProjectOperation<A, R> {
    protected AbstractReleaseOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.release);
    }
}
