package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by proxies and handlers to name the class of the object they stand for.
 */
public interface TargetClassAware {
    @NotNull
    Class<?> getTargetClass();
}
