/*
 * Typed result callback; errors arrive separately through the inherited handleError.
 */
package com.ralvibex.commander.client.responses;

import org.jetbrains.annotations.Nullable;

public interface BaseCallback<R> extends CommanderErrorHandler {
    void handleResponse(@Nullable R response);
}
