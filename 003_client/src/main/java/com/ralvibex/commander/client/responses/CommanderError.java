package com.ralvibex.commander.client.responses;

import org.jetbrains.annotations.NonNls;

/**
 * Interface representing a CommanderError
 */
public interface CommanderError {
    /**
     * Get the CommanderError code.  This uniquely identifies the type of error.
     *
     * @return the CommanderError code.
     */
    @NonNls
    String getCode();

    /**
     * Get the details of this CommanderError.
     *
     * @return Get detailed information about this CommanderError.
     */
    String getDetails();

    /**
     * Returns a human-readable message describing this CommanderError.
     *
     * @return a human-readable message describing this CommanderError.
     */
    String getMessage();

    /**
     * Return the unique request ID that had the CommanderError.
     *
     * @return the unique request ID that had the CommanderError.
     */
    String getRequestId();

    String getWhere();

}
