package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectArguments;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a formal parameter, named within its container.
 */
abstract class AbstractFormalParameterOperation<A extends ProjectArguments, R> extends AbstractProjectOperation<A, R> {
    protected AbstractFormalParameterOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.formalParameter);
    }
}
