package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentTemplateTierFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an environment template tier, the default entity type.
 */
abstract class AbstractEnvironmentTemplateTierOperation<A extends EnvironmentTemplateTierArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected EnvironmentTemplateTierFactory m_environmentTemplateTierFactory;

    protected AbstractEnvironmentTemplateTierOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.environmentTemplateTier);
    }
}
