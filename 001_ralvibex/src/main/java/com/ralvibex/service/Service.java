package com.ralvibex.service;

/**
 * A part of the server that the service manager starts and stops.
 */
public interface Service {
    /**
     * Starts the service; an exception says it did not start.
     */
    void start();

    void stop();
}
