package com.ralvibex.commander.dao;

import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerContainer;
import com.ralvibex.domain.DeployerImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the deployers of releases.
 */
public class DeployerFactory {
    /**
     * A new deployer of the container, named after it unless given a name; not stored yet.
     */
    @NotNull
    public Deployer create(@NotNull DeployerContainer container, @Nullable String name) {
        return new DeployerImpl(container, name == null ? container.getName() : name);
    }
}
