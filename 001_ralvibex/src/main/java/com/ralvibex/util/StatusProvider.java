package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * A bean that adds its own section to the server status.
 */
public interface StatusProvider {
    @NotNull
    Object getStatus();
}
