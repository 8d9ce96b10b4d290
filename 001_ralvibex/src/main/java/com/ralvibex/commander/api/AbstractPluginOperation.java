package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for operations in the plugin entity category.
 */
public abstract class AbstractPluginOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected PluginFactory m_pluginFactory;

    /**
     * Constructs a new AbstractPluginOperation.
     */
    protected AbstractPluginOperation() {
    }

    /**
     * Constructs a new AbstractPluginOperation for plugin entities.
     */
    protected AbstractPluginOperation(@NotNull Class<A> argClass) {
        // Registers plugin as the entity type. The no-argument constructor passes no argument
        // class or types.
        super(argClass, new EntityType[]{Type.plugin});
    }
}
