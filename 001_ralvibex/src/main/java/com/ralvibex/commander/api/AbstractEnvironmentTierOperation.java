package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentTierFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on an environment tier, the default entity type.
 */
abstract class AbstractEnvironmentTierOperation<A extends EnvironmentTierArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected EnvironmentTierFactory m_environmentTierFactory;

    protected AbstractEnvironmentTierOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.environmentTier);
    }
}
