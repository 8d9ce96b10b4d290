package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an environment template, the default entity type.
 */
abstract class AbstractEnvironmentTemplateOperation<A extends EnvironmentTemplateArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected EnvironmentTemplateFactory m_environmentTemplateFactory;

    protected AbstractEnvironmentTemplateOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.environmentTemplate);
    }
}
