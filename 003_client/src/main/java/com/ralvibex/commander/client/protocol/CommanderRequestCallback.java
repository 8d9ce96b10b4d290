package com.ralvibex.commander.client.protocol;

import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for receiving commander responses.
 */
public interface CommanderRequestCallback {

    /**
     * Invoked when a commander response is received.
     * @param  response the command object representing the commander response
     */
    void handleResponse(@NotNull CommanderObject response);

    /**
     * Invoked when an error is received from commander.
     * @param  response the command object representing the error response
     */
    void handleError(@NotNull CommanderObject response);
}
