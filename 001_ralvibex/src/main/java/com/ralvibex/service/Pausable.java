package com.ralvibex.service;

/**
 * Work that fires on its own and can be held: while paused it fires nothing, and on resuming it
 * catches up.
 */
public interface Pausable {
    void pause(boolean paused);
}
