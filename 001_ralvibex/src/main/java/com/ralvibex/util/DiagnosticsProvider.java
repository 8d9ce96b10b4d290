package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * A bean that adds its own section to the server diagnostics.
 */
public interface DiagnosticsProvider {
    @NotNull
    Object getDiagnostics() throws InterruptedException;
}
