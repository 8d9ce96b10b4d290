package com.ralvibex.commander.client.responses;

/**
 * Callback used by the CommanderClient to handle CommanderErrors.  The
 * handleError() method is invoked whenever any request generates a CommanderError
 * response.  The argument is the error that occurred.  You may handle the
 * CommanderError in any way you want.
 */
public interface CommanderErrorHandler {
    /**
     * Method invoked by the CommanderClient when a CommanderError occurs.
     * Implementations should handle the error as appropriate for the
     * Client application.
     *
     * @param error the CommanderError that occurred
     */
    void handleError(CommanderError error);
}
