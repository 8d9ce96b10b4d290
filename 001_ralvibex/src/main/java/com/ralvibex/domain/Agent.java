package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;

/**
 * The program on a resource's host that runs its steps.
 */
public interface Agent {
    /**
     * How a host counts against the licence: a registered host holds a licence of its own, a
     * concurrent one only while it runs steps.
     */
    enum HostType {
        CONCURRENT, REGISTERED
    }

    /**
     * What the last ping or request found.
     */
    @NotNull
    AgentStatusImpl getStatus();
}
