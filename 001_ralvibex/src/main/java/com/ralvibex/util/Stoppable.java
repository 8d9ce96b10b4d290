package com.ralvibex.util;

/**
 * Work that can be asked to stop, and made ready to run again.
 */
public interface Stoppable {
    void stop();

    /**
     * Clears an earlier stop request.
     */
    void reset();
}
